/*
 * Extends BaseItem with one Data record of a detailed case: ask time, texts, patient sex and age,
 * flags, doctor info and a case list. ThankData and PraiseData both reuse
 * CaseLibrary.Data.AskData.Case.Praise as their element type, but their list fields have different
 * names: list and praiselist.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class SolutionDetail extends BaseItem {

	public Data data;

	public class Data {
		public String addremarks;
		public long asktime;
		public String text;
		public String resulttext;
		public int sex;
		public int age;
		public boolean isadviced;
		public CaseData casedata;
		public DoctorInfo doctorinfo;
		public ArrayList<IsHasDiease> analysisresultdata;
		public ArrayList<Disease> analysisresultlist;
		public PraiseData praisedata;
		public ThankData thankdata;
		public boolean isfavourite;

		public class CaseData {
			public boolean iscontinue;
			public ArrayList<Question> list;

			public class Question {
				public long id;
				public String imageurl;
				public String description;
				public String name;
				public long doctorid;
			}
		}
		public class ThankData{
			public int count;
			public ArrayList<CaseLibrary.Data.AskData.Case.Praise> list;
		}
		public class PraiseData{
			public int count;
			public ArrayList<CaseLibrary.Data.AskData.Case.Praise> praiselist;
		}
		public class IsHasDiease{
			public int type;
			public String name;
			public ArrayList<Disease> list;
		}
		public class DoctorInfo {
			public long id;
			public String imageurl;
			public String doctorname;
			public String hospital;
			public String dept;
			public String jobtitle;
			public int score;
		}

	}
	
	/**
	 * Disease sits at the top level so that analysisresultlist and every IsHasDiease group can
	 * share it. Its id and level are strings, unlike the numeric ids elsewhere in this file.
	 */
	public class Disease{
		public String id;
		public String name;
		public String level;
	}
}
