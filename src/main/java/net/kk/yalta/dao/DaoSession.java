/*
 * Builds one greenDAO session over a single SQLiteDatabase, holding one DAO for each of seventeen
 * entity types. The constructor copies each type's DaoConfig from the shared map and gives the
 * copy an identity scope of the requested type. It then builds the matching DAO with that copy and
 * this session, and registers the DAO under its entity class so the generic AbstractDaoSession
 * calls can route by class. Attached entities reach the other DAOs through the getters to resolve
 * relations, and clear() drops the entities the scopes have cached.
 */
package net.kk.yalta.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration; each copy owns the identity scope its DAO
     * uses, which is how clear() reaches the caches.
     */
    private final DaoConfig userAccountEntityDaoConfig;
    private final DaoConfig accountConfigurationEntityDaoConfig;
    private final DaoConfig userEntityDaoConfig;
    private final DaoConfig messageEntityDaoConfig;
    private final DaoConfig sessionEntityDaoConfig;
    private final DaoConfig teamEntityDaoConfig;
    private final DaoConfig doctorEntityDaoConfig;
    private final DaoConfig medicalcaseEntityDaoConfig;
    private final DaoConfig resourceEntityDaoConfig;
    private final DaoConfig reportEntityDaoConfig;
    private final DaoConfig patientEntityDaoConfig;
    private final DaoConfig taskEntityDaoConfig;
    private final DaoConfig departmentEntityDaoConfig;
    private final DaoConfig evaluationEntityDaoConfig;
    private final DaoConfig documentEntityDaoConfig;
    private final DaoConfig searchLogEntityDaoConfig;
    private final DaoConfig reportUserRelationEntityDaoConfig;

    /**
     * One DAO per entity type, all built against this session's database and config copies; the
     * getters hand out these same instances for the session's lifetime.
     */
    private final UserAccountEntityDao userAccountEntityDao;
    private final AccountConfigurationEntityDao accountConfigurationEntityDao;
    private final UserEntityDao userEntityDao;
    private final MessageEntityDao messageEntityDao;
    private final SessionEntityDao sessionEntityDao;
    private final TeamEntityDao teamEntityDao;
    private final DoctorEntityDao doctorEntityDao;
    private final MedicalcaseEntityDao medicalcaseEntityDao;
    private final ResourceEntityDao resourceEntityDao;
    private final ReportEntityDao reportEntityDao;
    private final PatientEntityDao patientEntityDao;
    private final TaskEntityDao taskEntityDao;
    private final DepartmentEntityDao departmentEntityDao;
    private final EvaluationEntityDao evaluationEntityDao;
    private final DocumentEntityDao documentEntityDao;
    private final SearchLogEntityDao searchLogEntityDao;
    private final ReportUserRelationEntityDao reportUserRelationEntityDao;

    /**
     * The map must hold an entry for each of the seventeen DAO classes used below, or the lookup
     * returns null and the clone call throws. The type argument sets the caching policy for every
     * DAO alike, so all types in one session share one scope policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to AbstractDaoSession, which keeps it for its generic operations such
        // as running work in a transaction.
        super(db);

        // Cloning leaves the map's config untouched, so two sessions built from the same map each
        // get their own identity scope rather than sharing cached entities. initIdentityScope must
        // run before the DAO below is built, because the DAO takes its scope from the config when
        // it is constructed.
        userAccountEntityDaoConfig = daoConfigMap.get(UserAccountEntityDao.class).clone();
        userAccountEntityDaoConfig.initIdentityScope(type);

        accountConfigurationEntityDaoConfig = daoConfigMap.get(AccountConfigurationEntityDao.class).clone();
        accountConfigurationEntityDaoConfig.initIdentityScope(type);

        userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userEntityDaoConfig.initIdentityScope(type);

        messageEntityDaoConfig = daoConfigMap.get(MessageEntityDao.class).clone();
        messageEntityDaoConfig.initIdentityScope(type);

        sessionEntityDaoConfig = daoConfigMap.get(SessionEntityDao.class).clone();
        sessionEntityDaoConfig.initIdentityScope(type);

        teamEntityDaoConfig = daoConfigMap.get(TeamEntityDao.class).clone();
        teamEntityDaoConfig.initIdentityScope(type);

        doctorEntityDaoConfig = daoConfigMap.get(DoctorEntityDao.class).clone();
        doctorEntityDaoConfig.initIdentityScope(type);

        medicalcaseEntityDaoConfig = daoConfigMap.get(MedicalcaseEntityDao.class).clone();
        medicalcaseEntityDaoConfig.initIdentityScope(type);

        resourceEntityDaoConfig = daoConfigMap.get(ResourceEntityDao.class).clone();
        resourceEntityDaoConfig.initIdentityScope(type);

        reportEntityDaoConfig = daoConfigMap.get(ReportEntityDao.class).clone();
        reportEntityDaoConfig.initIdentityScope(type);

        patientEntityDaoConfig = daoConfigMap.get(PatientEntityDao.class).clone();
        patientEntityDaoConfig.initIdentityScope(type);

        taskEntityDaoConfig = daoConfigMap.get(TaskEntityDao.class).clone();
        taskEntityDaoConfig.initIdentityScope(type);

        departmentEntityDaoConfig = daoConfigMap.get(DepartmentEntityDao.class).clone();
        departmentEntityDaoConfig.initIdentityScope(type);

        evaluationEntityDaoConfig = daoConfigMap.get(EvaluationEntityDao.class).clone();
        evaluationEntityDaoConfig.initIdentityScope(type);

        documentEntityDaoConfig = daoConfigMap.get(DocumentEntityDao.class).clone();
        documentEntityDaoConfig.initIdentityScope(type);

        searchLogEntityDaoConfig = daoConfigMap.get(SearchLogEntityDao.class).clone();
        searchLogEntityDaoConfig.initIdentityScope(type);

        reportUserRelationEntityDaoConfig = daoConfigMap.get(ReportUserRelationEntityDao.class).clone();
        reportUserRelationEntityDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope. Passing this session lets each DAO
        // attach the entities it loads, which gives entities such as MedicalcaseEntity the session
        // they need to resolve relations and to run delete, update and refresh.
        userAccountEntityDao = new UserAccountEntityDao(userAccountEntityDaoConfig, this);
        accountConfigurationEntityDao = new AccountConfigurationEntityDao(accountConfigurationEntityDaoConfig, this);
        userEntityDao = new UserEntityDao(userEntityDaoConfig, this);
        messageEntityDao = new MessageEntityDao(messageEntityDaoConfig, this);
        sessionEntityDao = new SessionEntityDao(sessionEntityDaoConfig, this);
        teamEntityDao = new TeamEntityDao(teamEntityDaoConfig, this);
        doctorEntityDao = new DoctorEntityDao(doctorEntityDaoConfig, this);
        medicalcaseEntityDao = new MedicalcaseEntityDao(medicalcaseEntityDaoConfig, this);
        resourceEntityDao = new ResourceEntityDao(resourceEntityDaoConfig, this);
        reportEntityDao = new ReportEntityDao(reportEntityDaoConfig, this);
        patientEntityDao = new PatientEntityDao(patientEntityDaoConfig, this);
        taskEntityDao = new TaskEntityDao(taskEntityDaoConfig, this);
        departmentEntityDao = new DepartmentEntityDao(departmentEntityDaoConfig, this);
        evaluationEntityDao = new EvaluationEntityDao(evaluationEntityDaoConfig, this);
        documentEntityDao = new DocumentEntityDao(documentEntityDaoConfig, this);
        searchLogEntityDao = new SearchLogEntityDao(searchLogEntityDaoConfig, this);
        reportUserRelationEntityDao = new ReportUserRelationEntityDao(reportUserRelationEntityDaoConfig, this);

        // Registration maps each entity class to its DAO, so session calls that take a plain
        // entity object, such as insert, load or delete, find the right DAO from the object's
        // class; an entity class missing here cannot go through those calls.
        registerDao(UserAccountEntity.class, userAccountEntityDao);
        registerDao(AccountConfigurationEntity.class, accountConfigurationEntityDao);
        registerDao(UserEntity.class, userEntityDao);
        registerDao(MessageEntity.class, messageEntityDao);
        registerDao(SessionEntity.class, sessionEntityDao);
        registerDao(TeamEntity.class, teamEntityDao);
        registerDao(DoctorEntity.class, doctorEntityDao);
        registerDao(MedicalcaseEntity.class, medicalcaseEntityDao);
        registerDao(ResourceEntity.class, resourceEntityDao);
        registerDao(ReportEntity.class, reportEntityDao);
        registerDao(PatientEntity.class, patientEntityDao);
        registerDao(TaskEntity.class, taskEntityDao);
        registerDao(DepartmentEntity.class, departmentEntityDao);
        registerDao(EvaluationEntity.class, evaluationEntityDao);
        registerDao(DocumentEntity.class, documentEntityDao);
        registerDao(SearchLogEntity.class, searchLogEntityDao);
        registerDao(ReportUserRelationEntity.class, reportUserRelationEntityDao);
    }
    
    /**
     * Empties every DAO's identity cache, so later loads read rows afresh instead of returning
     * objects already in memory. Rows in the database are not touched, and entity objects the
     * caller still holds keep their field values; they just stop being the instances handed out
     * for their keys.
     */
    public void clear() {
        userAccountEntityDaoConfig.getIdentityScope().clear();
        accountConfigurationEntityDaoConfig.getIdentityScope().clear();
        userEntityDaoConfig.getIdentityScope().clear();
        messageEntityDaoConfig.getIdentityScope().clear();
        sessionEntityDaoConfig.getIdentityScope().clear();
        teamEntityDaoConfig.getIdentityScope().clear();
        doctorEntityDaoConfig.getIdentityScope().clear();
        medicalcaseEntityDaoConfig.getIdentityScope().clear();
        resourceEntityDaoConfig.getIdentityScope().clear();
        reportEntityDaoConfig.getIdentityScope().clear();
        patientEntityDaoConfig.getIdentityScope().clear();
        taskEntityDaoConfig.getIdentityScope().clear();
        departmentEntityDaoConfig.getIdentityScope().clear();
        evaluationEntityDaoConfig.getIdentityScope().clear();
        documentEntityDaoConfig.getIdentityScope().clear();
        searchLogEntityDaoConfig.getIdentityScope().clear();
        reportUserRelationEntityDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters return the DAO instances built in the constructor, never new ones, so state such as
     * the identity scope is shared by every caller of the same session.
     */
    public UserAccountEntityDao getUserAccountEntityDao() {
        return userAccountEntityDao;
    }

    public AccountConfigurationEntityDao getAccountConfigurationEntityDao() {
        return accountConfigurationEntityDao;
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public MessageEntityDao getMessageEntityDao() {
        return messageEntityDao;
    }

    public SessionEntityDao getSessionEntityDao() {
        return sessionEntityDao;
    }

    public TeamEntityDao getTeamEntityDao() {
        return teamEntityDao;
    }

    public DoctorEntityDao getDoctorEntityDao() {
        return doctorEntityDao;
    }

    /**
     * Also the DAO that MedicalcaseEntity stores as myDao when attached, backing its delete,
     * update and refresh calls.
     */
    public MedicalcaseEntityDao getMedicalcaseEntityDao() {
        return medicalcaseEntityDao;
    }

    /**
     * Used by MedicalcaseEntity.getResourceList to query the resources that point at a medical
     * case.
     */
    public ResourceEntityDao getResourceEntityDao() {
        return resourceEntityDao;
    }

    /**
     * Used by MedicalcaseEntity.getReport to load the report named by its reportIdAsFK.
     */
    public ReportEntityDao getReportEntityDao() {
        return reportEntityDao;
    }

    public PatientEntityDao getPatientEntityDao() {
        return patientEntityDao;
    }

    public TaskEntityDao getTaskEntityDao() {
        return taskEntityDao;
    }

    public DepartmentEntityDao getDepartmentEntityDao() {
        return departmentEntityDao;
    }

    public EvaluationEntityDao getEvaluationEntityDao() {
        return evaluationEntityDao;
    }

    public DocumentEntityDao getDocumentEntityDao() {
        return documentEntityDao;
    }

    public SearchLogEntityDao getSearchLogEntityDao() {
        return searchLogEntityDao;
    }

    /**
     * Adding an entity type means a new config field, DAO field, clone-and-scope step,
     * construction, registerDao call, clear() line and getter, each kept in step with the rest.
     */
    public ReportUserRelationEntityDao getReportUserRelationEntityDao() {
        return reportUserRelationEntityDao;
    }

}
