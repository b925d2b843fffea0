/*
 * Checks the greenDAO schema against a real SQLite database opened through Robolectric. One test
 * round-trips every entity by building it with its widest constructor, filling each plain column
 * with a value derived from its position, inserting, clearing the session and comparing every
 * plain getter after a reload. The other tests build small object graphs, clear the session and
 * follow the relations back from a query.
 */
package net.kk.yalta.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The greenDAO schema over a real SQLite database: every entity's columns, the relations the
 * business layer follows, and queries on Boolean and Date properties.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	/**
	 * Opened fresh before each test; every test clears it before reading back so rows come from
	 * the database rather than from greenDAO's identity scope.
	 */
	private DaoSession session;

	@Before
	public void openDatabase() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "dao-test", null);
		session = new DaoMaster(helper.getWritableDatabase()).newSession();
	}

	@Test
	public void everyEntityStoresAndReadsBackEachColumn() throws Exception {
		Class<?>[] entities = { UserAccountEntity.class, AccountConfigurationEntity.class, UserEntity.class,
				MessageEntity.class, SessionEntity.class, TeamEntity.class, DoctorEntity.class, MedicalcaseEntity.class,
				ResourceEntity.class, ReportEntity.class, PatientEntity.class, TaskEntity.class, DepartmentEntity.class,
				EvaluationEntity.class, DocumentEntity.class, SearchLogEntity.class, ReportUserRelationEntity.class };
		for (Class<?> type : entities) {
			// Chooses the constructor with the most parameters, taken to be the one that sets
			// every column.
			Constructor<?> full = type.getConstructors()[0];
			for (Constructor<?> c : type.getConstructors()) {
				if (c.getParameterCount() > full.getParameterCount()) {
					full = c;
				}
			}
			Object[] values = new Object[full.getParameterCount()];
			// Index 0 stays null and is taken as the id, so the insert assigns the key that getId
			// reads back below.
			for (int i = 1; i < values.length; i++) {
				values[i] = sample(full.getParameterTypes()[i], i);
			}
			Object stored = full.newInstance(values);
			session.insert(stored);
			session.clear();
			Object read = session.load(type, (Long) type.getMethod("getId").invoke(stored));
			for (Method getter : type.getMethods()) {
				// Only getters whose return type `sample` knows are compared; relation getters
				// return entity types, get null from `sample` and are skipped. The index 1 matters
				// only for the null check.
				if (getter.getName().startsWith("get") && getter.getParameterCount() == 0
						&& sample(getter.getReturnType(), 1) != null) {
					assertEquals(type.getSimpleName() + "." + getter.getName(), getter.invoke(stored), getter.invoke(read));
				}
			}
		}
	}

	/**
	 * Gives each supported type a value tied to its position, so two columns of one type differ;
	 * for example i = 3 yields "v3", 3, 3L, false or a Date at 3000 ms. Any other type yields
	 * null.
	 */
	private static Object sample(Class<?> type, int i) {
		if (type == String.class) {
			return "v" + i;
		} else if (type == Integer.class) {
			return i;
		} else if (type == Long.class || type == long.class) {
			return (long) i;
		} else if (type == Boolean.class) {
			return i % 2 == 0;
		} else if (type == Date.class) {
			return new Date(1000L * i);
		}
		return null;
	}

	@Test
	public void anAccountLeadsToItsUserDoctorAndConfiguration() {
		UserEntity user = new UserEntity();
		user.setUserId("7");
		session.getUserEntityDao().insert(user);
		UserAccountEntity account = new UserAccountEntity();
		account.setUser(user);
		account.setIsCurAccount(true);
		session.getUserAccountEntityDao().insert(account);
		AccountConfigurationEntity configuration = new AccountConfigurationEntity();
		configuration.setNotifyType(4);
		// The configuration is inserted before it is attached, so it already has an id for the
		// account row to refer to.
		session.getAccountConfigurationEntityDao().insert(configuration);
		account.setConfiguration(configuration);
		session.getUserAccountEntityDao().update(account);
		DoctorEntity doctor = new DoctorEntity();
		doctor.setDoctorId("7");
		session.getDoctorEntityDao().insert(doctor);
		user.setAccount(account);
		user.setDoctor(doctor);
		session.getUserEntityDao().update(user);
		// From here on every object comes from the database.
		session.clear();

		List<UserAccountEntity> current = session.getUserAccountEntityDao().queryBuilder()
				.where(UserAccountEntityDao.Properties.IsCurAccount.eq(true)).list();
		assertEquals(1, current.size());
		UserAccountEntity loaded = current.get(0);
		assertEquals("7", loaded.getUser().getDoctor().getDoctorId());
		// Within one session the identity scope gives back the same instance, so the user's
		// account is the queried account itself.
		assertSame(loaded, loaded.getUser().getAccount());
		assertEquals(Integer.valueOf(4), loaded.getConfiguration().getNotifyType());
	}

	@Test
	public void aSessionHoldsItsMessagesInSendOrder() {
		SessionEntity chat = new SessionEntity();
		chat.setGroupIdOnRabbit("g1");
		session.getSessionEntityDao().insert(chat);
		// Messages are inserted with the later send date first, so ascending order by SendDate
		// must reverse the insert order.
		for (long time : new long[] { 2000, 1000 }) {
			MessageEntity message = new MessageEntity();
			message.setSendDate(new Date(time));
			message.setBelongToSession(chat);
			session.getMessageEntityDao().insert(message);
		}
		session.clear();

		SessionEntity loaded = session.getSessionEntityDao().queryBuilder()
				.where(SessionEntityDao.Properties.GroupIdOnRabbit.eq("g1")).unique();
		assertEquals(2, loaded.getMessageList().size());
		List<MessageEntity> ordered = session.getMessageEntityDao().queryBuilder()
				.orderAsc(MessageEntityDao.Properties.SendDate).list();
		assertEquals(1000, ordered.get(0).getSendDate().getTime());
		assertSame(loaded, ordered.get(0).getBelongToSession());
	}

	@Test
	public void aCaseLeadsToItsReportDoctorsAndImages() {
		ReportEntity report = new ReportEntity();
		report.setReportId("r1");
		session.getReportEntityDao().insert(report);
		UserEntity doctor = new UserEntity();
		doctor.setName("Dr. Li");
		session.getUserEntityDao().insert(doctor);
		ReportUserRelationEntity relation = new ReportUserRelationEntity();
		relation.setReport(report);
		relation.setDoctor(doctor);
		session.getReportUserRelationEntityDao().insert(relation);
		MedicalcaseEntity medicalcase = new MedicalcaseEntity();
		medicalcase.setReport(report);
		session.getMedicalcaseEntityDao().insert(medicalcase);
		ResourceEntity image = new ResourceEntity();
		image.setRemoteUrl("http://host/a.jpg");
		// The image is linked through its raw foreign-key column rather than a setter, and the
		// case's resource list must still find it.
		image.setMedicalcaseIdAsFK(medicalcase.getId());
		session.getResourceEntityDao().insert(image);
		session.clear();

		MedicalcaseEntity loaded = session.getMedicalcaseEntityDao().load(medicalcase.getId());
		assertEquals("Dr. Li", loaded.getReport().getUserRelcationList().get(0).getDoctor().getName());
		assertEquals(Arrays.asList("http://host/a.jpg"), Arrays.asList(loaded.getResourceList().get(0).getRemoteUrl()));
		// The relation leads back to its report as well as to its doctor.
		assertNotNull(loaded.getReport().getUserRelcationList().get(0).getReport());
	}
}
