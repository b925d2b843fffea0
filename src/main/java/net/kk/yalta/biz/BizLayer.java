/*
 * Lazily created singleton that owns one instance of each of six business modules and exposes each
 * through a getter. becomeActive calls every registered module's becomeActive in registration
 * order. The setters replace only the field and not the moduleList entry, so a replaced module is
 * not activated by later becomeActive calls.
 */
package net.kk.yalta.biz;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.biz.medicalcase.MedicalcaseModule;
import net.kk.yalta.biz.patient.PatientModule;
import net.kk.yalta.biz.rank.RankModule;
import net.kk.yalta.biz.task.TaskModule;
import net.kk.yalta.biz.user.UserModule;

public class BizLayer
{
	protected static final String tag = "BizLayer";
	/**
	 * volatile together with the second null check inside the lock ensures only one instance is
	 * built and other threads see it fully constructed.
	 */
	private static volatile BizLayer singleton;

	private List<BaseModule> moduleList = new ArrayList<BaseModule>();
	private ChatModule chatModule = new ChatModule();
	private UserModule userModule = new UserModule();
	private RankModule rankModule = new RankModule();
	private MedicalcaseModule medicalcaseModule = new MedicalcaseModule();
	private PatientModule patientModule = new PatientModule();
	private TaskModule taskModule = new TaskModule();

	private BizLayer()
	{
		// The order of these adds fixes the activation order: chat, user, rank, medicalcase,
		// patient, task.
		moduleList.add(chatModule);
		moduleList.add(userModule);
		moduleList.add(rankModule);
		moduleList.add(medicalcaseModule);
		moduleList.add(patientModule);
		moduleList.add(taskModule);
	}

	public static BizLayer getInstance()
	{
		if(null == singleton)
		{
			synchronized(BizLayer.class)
			{
				if(null == singleton)
				{
					singleton = new BizLayer();
				}
			}
		}
		return singleton;
	}

	public RankModule getRankModule()
	{
		return rankModule;
	}

	public void setRankModule(RankModule rankModule)
	{
		this.rankModule = rankModule;
	}

	public void becomeActive()
	{
		Iterator<BaseModule> iterator = moduleList.iterator();
		while(iterator.hasNext())
		{
			iterator.next().becomeActive();
		}
	}

	public ChatModule getChatModule()
	{
		return chatModule;
	}

	public void setChatModule(ChatModule chatModule)
	{
		this.chatModule = chatModule;
	}

	public UserModule getUserModule()
	{
		return userModule;
	}

	public void setUserModule(UserModule userModule)
	{
		this.userModule = userModule;
	}

	public MedicalcaseModule getMedicalcaseModule()
	{
		return medicalcaseModule;
	}

	public void setMedicalcaseModule(MedicalcaseModule medicalcaseModule)
	{
		this.medicalcaseModule = medicalcaseModule;
	}

	public PatientModule getPatientModule()
	{
		return patientModule;
	}

	public void setPatientModule(PatientModule patientModule)
	{
		this.patientModule = patientModule;
	}

	public TaskModule getTaskModule()
	{
		return taskModule;
	}

	public void setTaskModule(TaskModule taskModule)
	{
		this.taskModule = taskModule;
	}

}
