/*
 * Ties together the 17 DAO classes of schema version 5: static helpers create or drop each table,
 * the constructor registers each DAO class with the base master, and newSession builds DaoSession
 * objects from the collected configurations. OpenHelper connects this to Android's
 * SQLiteOpenHelper, creating every table when the database is new, while DevOpenHelper handles a
 * version change by dropping and recreating all tables, which discards stored rows.
 */
package net.kk.yalta.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** Master of DAO (schema version 5): knows all DAOs. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and to the base master; raising it makes Android call onUpgrade
     * on databases created with a lower version.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Calls each DAO's createTable with the same flag; with ifNotExists false the first table
        // that already exists stops the sequence with an error.
        UserAccountEntityDao.createTable(db, ifNotExists);
        AccountConfigurationEntityDao.createTable(db, ifNotExists);
        UserEntityDao.createTable(db, ifNotExists);
        MessageEntityDao.createTable(db, ifNotExists);
        SessionEntityDao.createTable(db, ifNotExists);
        TeamEntityDao.createTable(db, ifNotExists);
        DoctorEntityDao.createTable(db, ifNotExists);
        MedicalcaseEntityDao.createTable(db, ifNotExists);
        ResourceEntityDao.createTable(db, ifNotExists);
        ReportEntityDao.createTable(db, ifNotExists);
        PatientEntityDao.createTable(db, ifNotExists);
        TaskEntityDao.createTable(db, ifNotExists);
        DepartmentEntityDao.createTable(db, ifNotExists);
        EvaluationEntityDao.createTable(db, ifNotExists);
        DocumentEntityDao.createTable(db, ifNotExists);
        SearchLogEntityDao.createTable(db, ifNotExists);
        ReportUserRelationEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Same 17 tables as createAllTables, each dropped through its own DAO.
        UserAccountEntityDao.dropTable(db, ifExists);
        AccountConfigurationEntityDao.dropTable(db, ifExists);
        UserEntityDao.dropTable(db, ifExists);
        MessageEntityDao.dropTable(db, ifExists);
        SessionEntityDao.dropTable(db, ifExists);
        TeamEntityDao.dropTable(db, ifExists);
        DoctorEntityDao.dropTable(db, ifExists);
        MedicalcaseEntityDao.dropTable(db, ifExists);
        ResourceEntityDao.dropTable(db, ifExists);
        ReportEntityDao.dropTable(db, ifExists);
        PatientEntityDao.dropTable(db, ifExists);
        TaskEntityDao.dropTable(db, ifExists);
        DepartmentEntityDao.dropTable(db, ifExists);
        EvaluationEntityDao.dropTable(db, ifExists);
        DocumentEntityDao.dropTable(db, ifExists);
        SearchLogEntityDao.dropTable(db, ifExists);
        ReportUserRelationEntityDao.dropTable(db, ifExists);
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Called when a database of an older schema version is opened; instead of migrating, every
         * table is dropped and recreated empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps tables absent from the older schema from failing the drop before
            // onCreate runs.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Left abstract because it supplies onCreate only; subclasses such as DevOpenHelper must
     * provide onUpgrade.
     */
    public abstract static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Called when the database is first created, so passing ifNotExists false is expected to
         * meet no existing tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Registration fills daoConfigMap with one configuration per DAO, which every new session is
     * built from.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserAccountEntityDao.class);
        registerDaoClass(AccountConfigurationEntityDao.class);
        registerDaoClass(UserEntityDao.class);
        registerDaoClass(MessageEntityDao.class);
        registerDaoClass(SessionEntityDao.class);
        registerDaoClass(TeamEntityDao.class);
        registerDaoClass(DoctorEntityDao.class);
        registerDaoClass(MedicalcaseEntityDao.class);
        registerDaoClass(ResourceEntityDao.class);
        registerDaoClass(ReportEntityDao.class);
        registerDaoClass(PatientEntityDao.class);
        registerDaoClass(TaskEntityDao.class);
        registerDaoClass(DepartmentEntityDao.class);
        registerDaoClass(EvaluationEntityDao.class);
        registerDaoClass(DocumentEntityDao.class);
        registerDaoClass(SearchLogEntityDao.class);
        registerDaoClass(ReportUserRelationEntityDao.class);
    }
    
    /**
     * Defaults to a session-wide identity scope, so entities loaded through that session are
     * cached per key within it.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller choose the identity scope type, such as IdentityScopeType.None to skip
     * entity caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
