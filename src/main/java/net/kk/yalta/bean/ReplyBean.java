/*
 * Holds a reply whose Data carries two lists of the same Customlist type, customlist and
 * defaultlist. Each entry is a long id with content text.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class ReplyBean {

    public class Customlist{
       
        public long id;
        public String content;
        
    }
    
    public class Data{
        public ArrayList<Customlist> customlist;
        public ArrayList<Customlist> defaultlist;
        
    }
    
  
    public String action;
    public int code;
    public Data data;
    public long servertime;
    public String msg;
	
	
}
