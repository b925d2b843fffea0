/*
 * Lets the user pick members of their own team, excluding themselves, and return the chosen user
 * ids and names to the activity that opened it. onCreate wires the views, then initData fetches
 * the member list into userAdapter; row taps, a select-all toggle and avatar taps keep three
 * structures in step: the adapter's selected list, the avatar strip list mselectUsers, and the
 * search id/name lists. Confirming builds comma-separated ids and names. In consultation mode it
 * returns them at once; otherwise it first sends them to the server with medicalcaseId and returns
 * only on success. A letter index jumps the list and shows a floating letter overlay, which is
 * added to the window on first use, hidden by a delayed runnable on the shared handler and removed
 * in onDestroy.
 */
package net.kk.yalta.activity.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.kk.ui.adapter.ChatUserAdapter;
import net.kk.ui.adapter.SelectChatUserAdapter;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.TeamMemberListHandler;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.ui.components.HorizontalListView;
import net.kk.yalta.ui.components.LetterListView;
import net.kk.yalta.utils.KKHelper;

public class ChatUserAddActivity extends BaseActivity {
    protected static final String tag = "ChatUserAddActivity";
    private static final int LOAD_CHATUSER_OK = 1;
    /**
     * SHOW_DELETE and HIDE_DELETE are the codes MyHandler acts on; any other what value reaches
     * its default branch and does nothing.
     */
    private static final int SHOW_DELETE = 2;
    private static final int HIDE_DELETE = 3;
    private static final int SEARCH_USER = 101;
    /**
     * Passed to setResult on a successful confirm; the back button finishes without setting a
     * result, so the caller then gets Android's default canceled result.
     */
    public static final int RESULT_CODE_CHOOSE_USERS_OK = 102;
    public static final int RESULT_CODE_CHOOSE_USERS_CANCELED = 103;

    private Button mLeftbtn;
    private Button mSelectOk;
    private EditText mSearchKey;// 搜索内容
    private Button mSearchBtn;//搜索按钮
    private Button mSearchDelete;//清空按钮
    private String[] userNameArray;
    private String[] workIdArray;
    private HashMap<String, String> workIdMap;

    private ListView mUserList;
    private ArrayList<UserEntity> mListChatUsers;
    private UserEntity selectUser;
    private HorizontalListView mselectList;
    /**
     * Backs the horizontal avatar strip; addUserSelect swaps in a fresh list whenever this one is
     * empty.
     */
    private ArrayList<UserEntity> mselectUsers;
    private RelativeLayout mdepartment;
    private Handler handler;
    private OverlayThread overlayThread;

    private LetterListView mLetterListView;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String searchKey;//搜索内容
    public String[] sections;// 存放存在的汉语拼音首字母

    private TextView overlay;// 对话框首字母textview
    /**
     * Flipped by clDepartment and read by selectOk, which keeps confirm enabled while it is true
     * even if the strip is empty.
     */
    private boolean isDepartmentCheck = false;
    private ImageView mdepartmentCheck;
    /**
     * Stays true until the first letter touch creates the overlay window view, so the view is
     * added only once.
     */
    public boolean overlayFlag = true;
    /**
     * Ids and names here are removed in pairs on deselect; the id count is what the confirm label
     * shows when the strip is empty.
     */
    private ArrayList<String> searchWorkIdArray = new ArrayList<String>();
    private ArrayList<String> searchUserNameArray = new ArrayList<String>();
    private HashMap<String, Integer> existUser = new HashMap<String, Integer>();
    private ChatUserAdapter userAdapter;
    private SelectChatUserAdapter selectChatUserAdapter;
    private boolean isFirst = true;
    private ProgressDialog progressDialog;
    private String teamId;
    /** 会诊id. */
    private String medicalcaseId = null;
    /**
     * When true, confirm returns the selection directly and skips the server call.
     */
    private boolean isConsultation = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_user_add);
        alphaIndexer = new HashMap<String, Integer>();
        // The handler is created in onCreate on the main thread, so its messages and the delayed
        // overlay hide run on the UI thread.
        handler = new MyHandler();
        overlayThread = new OverlayThread();
        mselectUsers = new ArrayList<UserEntity>();

        medicalcaseId = getIntent().getStringExtra("medicalcaseId");
        isConsultation = getIntent().getBooleanExtra("isConsultation",false);
        // initUI must run first because the adapter is set on mUserList, and the adapter must
        // exist before initData's callback fills it.
        initUI();
        userAdapter = new ChatUserAdapter(this);
        mUserList.setAdapter(userAdapter);
        initData();//调用网络服务
        softKeyboard(false);//隐藏虚拟键盘
    }
    private void initUI()
    {
        mUserList=(ListView) findViewById(R.id.user_list);
        mLetterListView=(LetterListView) findViewById(R.id.letter_list);
        mLeftbtn=(Button) findViewById(R.id.chat_user_back_btn);
        mselectList = (HorizontalListView)findViewById(R.id.select_user_list);
        mSelectOk=(Button) findViewById(R.id.chat_user_select_ok);
        mdepartment = (RelativeLayout) findViewById(R.id.department);
        mdepartmentCheck = (ImageView) findViewById(R.id.chk_select_all);

        mSearchKey = (EditText) findViewById(R.id.search_et);
        mSearchBtn = (Button) findViewById(R.id.search_btn);
        mSearchDelete = (Button) findViewById(R.id.search_delete);

        mdepartment.setOnClickListener(clDepartment);
        mSelectOk.setOnClickListener(clSelectOk);
        mLeftbtn.setOnClickListener(clCancel);

        mSearchBtn.setOnClickListener(clSearch);
        mSearchDelete.setOnClickListener(clDelete);
        mUserList.setOnItemClickListener(clUserSelect);
        mselectList.setOnItemClickListener(clRemoveSelect);
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        //input search key
        mSearchKey.addTextChangedListener(textWatch);
    }

    //加载本团队成员（不含当前用户）
    private void initData()
    {
        // With no team nothing is loaded and no progress dialog is created, leaving progressDialog
        // null for clSelectOk to handle.
        if(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getDoctor().getTeam()!=null){
            progressDialog = KKHelper.showProgreeDialog(this);
            // This local teamId is separate from the field of the same name, which this method
            // leaves untouched.
            String teamId = BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getDoctor().getTeam().getTeamId();
            BizLayer.getInstance().getRankModule().getTeamMemberList(teamId, this, new TeamMemberListHandler() {

                @Override
                public void onGotUserList(List<UserEntity> list, boolean hasMore) {
                    progressDialog.dismiss();
                    // Both the selection and the rows are cleared before refilling, so a repeated
                    // callback neither duplicates rows nor keeps checks on users no longer listed.
                    userAdapter.getSelectedUserEntityList().clear();
                    userAdapter.getList().clear();
                    for(UserEntity ue: list){
                        // Users are matched by id string; for example a five-member team that
                        // includes the current user yields four rows.
                        if(!ue.getUserId().equals(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId())){
                            userAdapter.getList().add(ue);
                        }
                    }
                    userAdapter.notifyDataSetChanged();
                }

                @Override
                public void onGotDataFailed(YaltaError err) {
                    // On failure only the dialog is dismissed; the list keeps whatever it held
                    // before.
                    progressDialog.dismiss();
                }
            });
        }
    }
    //隐藏及显示软键盘
    private void softKeyboard(boolean isShow)
    {
        InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(isShow)
        {
            // Showing toggles forced input; hiding uses the search field's window token, so it
            // needs the field attached.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
        }else {
            imm.hideSoftInputFromWindow(mSearchKey.getWindowToken(), 0);
        }
    }

    /***
     * 添加字母浮层
     * */
    private void initOverlay(){
        // Inflated with no parent because the view is attached straight to the window manager, not
        // to the layout.
        overlay=(TextView) LayoutInflater.from(this).inflate(R.layout.overlay_chat, null);
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the letter bubble never takes touches from the
        // letter bar or the list below it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager wm=(WindowManager) this.getSystemService(WINDOW_SERVICE);
        wm.addView(overlay, lp);
    }

    /**
     * These builders are reused by every confirm click and reset at its start; sb and sbIds carry
     * the same ids, sb going into the result and sbIds to the server.
     */
    StringBuilder sb = new StringBuilder();
    StringBuilder sbNames = new StringBuilder();
    StringBuilder sbIds = new StringBuilder();

    /** 点击确认选择 */
    View.OnClickListener clSelectOk = new View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            // An empty selection only shows a toast and leaves the screen open.
            if(userAdapter.getSelectedUserEntityList().size()>0){
                sb.setLength(0);
                sbNames.setLength(0);
                sbIds.setLength(0);

                for(UserEntity ue : userAdapter.getSelectedUserEntityList()){
                    sb.append(ue.getUserId()).append(",");
                    sbNames.append(ue.getName()).append(",");
                    sbIds.append(ue.getUserId()).append(",");
                }
                // Each entry was followed by a comma, so the last one is cut; for example ids 7
                // and 9 become "7,9," and then "7,9".
                if(sb.length()>0){
                    sb.deleteCharAt(sb.length()-1);
                }
                if(sbNames.length()>0){
                    sbNames.deleteCharAt(sbNames.length()-1);
                }
                if(sbIds.length() > 0){
                    sbIds.deleteCharAt(sbIds.length()-1);
                }
                if(isConsultation){
                    setResultAndFinish();
                }else{
                    //选择添加成功之后调用接口将其加入到会诊中
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }else{
                        progressDialog = KKHelper.showProgreeDialog(ChatUserAddActivity.this);
                    }
                    // Sends the current user id, the case id from the launching intent and the
                    // comma-separated ids; the result is set only on success, while failure shows
                    // a toast and keeps the screen open so the user can retry.
                    BizLayer.getInstance().getChatModule().UpDiagnose(ChatUserAddActivity.this, BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId(),
                            medicalcaseId, sbIds.toString(), new SimpleHttpResponseHandler() {

                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    setResultAndFinish();
                                }

                                @Override
                                public void onFailure(YaltaError error) {
                                    progressDialog.dismiss();
                                    KKHelper.showToast("服务器异常，无法连接服务器");
                                }
                            });
                }

            }else{
                KKHelper.showToast("请添加会诊人员");
            }
        }

        // The extras are written onto the launching intent itself, so the caller also receives its
        // original extras such as medicalcaseId alongside "userids" and "usernames".
        private void setResultAndFinish(){
            Bundle b = new Bundle();
            b.putString("userids",sb.toString());
            b.putString("usernames",sbNames.toString());
            ChatUserAddActivity.this.setResult(ChatUserAddActivity.RESULT_CODE_CHOOSE_USERS_OK, getIntent().putExtras(b));
            ChatUserAddActivity.this.finish();
        }
    };
    /** 点击搜索 */
    View.OnClickListener clSearch = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if(searchKey != null)
            {
                if(searchKey.length()>0){
                }
            }
        }
    };
    /** 删除输入框内容 */
    View.OnClickListener clDelete = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // Clearing the text fires textWatch, which posts HIDE_DELETE and so hides this same
            // button.
            mSearchKey.setText("");
        }
    };

    /** 点击所有部门 */
    View.OnClickListener clDepartment =new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {

            // Unchecking clears the lists with removeAllUserEntity first, then disables confirm
            // when mselectUsers is empty.
            if(isDepartmentCheck){
                mdepartmentCheck.setImageResource(R.drawable.button_no_choise);
                removeAllUserEntity();
                if(mselectUsers == null || mselectUsers.size()==0)
                {
                    mSelectOk.setEnabled(false);
                    mSelectOk.setTextColor(getResources().getColor(R.color.gray));
                }

            }else{
                // Checking marks every row, enables confirm and rewrites its label through
                // addAllUserEntity.
                mdepartmentCheck.setImageResource(R.drawable.button_choise);
                mSelectOk.setEnabled(true);
                mSelectOk.setTextColor(getResources().getColor(R.color.white));
                addAllUserEntity();
            }
            // The flag is flipped only after both branches, so each branch acts on the state from
            // before the tap.
            isDepartmentCheck = isDepartmentCheck? false:true;
        }
    };

    /** 输入框文字变化监听 */
    TextWatcher textWatch =  new TextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2,
                                  int arg3) {
            // The text is read from the field and trimmed, so input made only of spaces counts as
            // empty and hides the clear button.
            searchKey = mSearchKey.getText().toString().trim();
            if(searchKey.length()>0){
                handler.sendEmptyMessage(SHOW_DELETE);
            }else{
                handler.sendEmptyMessage(HIDE_DELETE);
            }

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Runs on the main looper and only toggles the clear button's visibility.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            switch (msg.what)
            {
                case SHOW_DELETE:
                    mSearchDelete.setVisibility(View.VISIBLE);
                    break;
                case HIDE_DELETE:
                    mSearchDelete.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

        }
    }
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener{

        @Override
        public void onTouchingLetterChanged(final String s) {
            // The overlay is created on the first letter touch rather than in onCreate.
            if(overlayFlag)
            {
                initOverlay();
                overlayFlag = false;
            }
            // A letter missing from alphaIndexer does nothing; otherwise the same list position
            // picks both the row and the letter from sections, so sections must reach at least
            // that index.
            if(alphaIndexer.get(s) != null){
                int position = alphaIndexer.get(s);
                mUserList.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide before posting again keeps the bubble visible until
                // 1.5 seconds after the latest letter touch.
                handler.removeCallbacks(overlayThread);
                //延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    /**
     * A Runnable posted to the main handler, not a separate thread; it sets GONE, where
     * initOverlay started the view as INVISIBLE.
     */
    private class OverlayThread implements Runnable{
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /***
     * 成员ListView的点击事件
     */
    class MyListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.v("Position", Integer.toString(position));

            selectUser = (UserEntity)parent.getItemAtPosition(position);
            if(selectUser != null){

                if(userAdapter.getSelectedUserEntityList().contains(mListChatUsers)){
                    userAdapter.getSelectedUserEntityList().remove(selectUser);
                }else{
                    userAdapter.getSelectedUserEntityList().add(selectUser);
                }
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    /** 点击列表中选择 */
    AdapterView.OnItemClickListener clUserSelect = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            selectUser = (UserEntity)parent.getItemAtPosition(position);
            if(selectUser != null){
                // Tapping toggles: the first tap adds the user to the checked rows and to the
                // strip, a second tap removes them from both.
                boolean isAlreadySelect = userAdapter.getSelectedUserEntityList().contains(selectUser);
                if(!isAlreadySelect){
                    userAdapter.getSelectedUserEntityList().add(selectUser);
                    addUserSelect(selectUser);
                }else{
                    // The id and the name are removed together so the two search lists stay in
                    // step.
                    if(searchWorkIdArray.contains(selectUser.getUserId())){
                        searchWorkIdArray.remove(selectUser.getUserId());
                        searchUserNameArray.remove(selectUser.getName());
                    }
                    userAdapter.getSelectedUserEntityList().remove(selectUser);
                    // The avatar strip entry is removed as the same user object.
                    mselectUsers.remove(selectUser);
                    selectChatUserAdapter.notifyDataSetChanged();
                }
                userAdapter.notifyDataSetChanged();
            }
            // Called even when no item was found, so the confirm label and enabled state are
            // always recomputed after a tap.
            selectOk();
        }
    };

    /***
     * 更新确认按钮的状态和已选人数
     **/
    private void selectOk() {
        // With a non-empty strip the label shows its size; for example three avatars give the
        // add_ok text followed by "(3)".
        if(mselectUsers!=null &&mselectUsers.size()!=0)
        {
            mSelectOk.setEnabled(true);
            int sum = mselectUsers.size();
            mSelectOk.setText(getString(R.string.add_ok)+"("+sum+")");
            mSelectOk.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            // With an empty strip the count comes from searchWorkIdArray, and confirm stays
            // enabled while select-all is on or that list has entries.
            mSelectOk.setText(getString(R.string.add_ok)+"("+searchWorkIdArray.size()+")");
            if(isDepartmentCheck || searchWorkIdArray.size()>0){
                mSelectOk.setEnabled(true);
                mSelectOk.setTextColor(getResources().getColor(R.color.white));
            }else{
                mSelectOk.setEnabled(false);
                mSelectOk.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    //点击后退监听事件
    View.OnClickListener clCancel = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            ChatUserAddActivity.this.finish();
        }
    };
    /***获得字母*/
    private String getAlpha(String str) {
        // Returns "#" for null or blank input and for a first non-letter character, else that
        // letter in upper case; for example " alice" gives "A", and "3x" gives "#".
        String sortStr="";
        if(str == null){
            return "#";
        }
        if(str.trim().length()==0){
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if(pattern.matcher( c + "").matches())
        {
            sortStr = (c+"").toUpperCase();
        }
        else
        {
            sortStr = "#";
        }
        return sortStr;
    }
    /**选择全部联系人*/
    private void addAllUserEntity(){
        // The strip list is reset and then refilled with every row, so four team rows give four
        // avatars.
        if(mselectUsers==null)
        {
            mselectUsers = new ArrayList<UserEntity>();
        }else if(mselectUsers.size()!=0)
        {
            mselectUsers.clear();
        }
        //添加所有成员
        for(int i = 0;i<userAdapter.getList().size();i++){
            mselectUsers.add(userAdapter.getList().get(i));
        }
        //显示所有头像
        if(selectChatUserAdapter==null)
        {
            selectChatUserAdapter = new SelectChatUserAdapter(this);
            selectChatUserAdapter.setList(mselectUsers);
            mselectList.setAdapter(selectChatUserAdapter);
        }else
        {
            selectChatUserAdapter.setList(mselectUsers);
            selectChatUserAdapter.notifyDataSetChanged();
        }
        //清空选中列表
        if(!(userAdapter.getSelectedUserEntityList().size()==0)){
            userAdapter.getSelectedUserEntityList().clear();
        }
        //将所有数据信息加入到选中列表中
        for(int i = 0;i<userAdapter.getList().size();i++){
            userAdapter.getSelectedUserEntityList().add(userAdapter.getList().get(i));
        }
        userAdapter.notifyDataSetChanged();
        //更改确认按钮显示数据
        mSelectOk.setText("确定("+userAdapter.getList().size()+")");
    }

    /**取消全选*/
    private void removeAllUserEntity(){
        // Reached from clDepartment only while select-all is on, after addAllUserEntity has
        // created selectChatUserAdapter.
        if(!(userAdapter.getSelectedUserEntityList().size()==0)){
            userAdapter.getSelectedUserEntityList().clear();
            userAdapter.notifyDataSetChanged();
        }

        if(!(selectChatUserAdapter.getList().size()==0)){
            selectChatUserAdapter.getList().clear();
            selectChatUserAdapter.notifyDataSetChanged();
        }
        // The label loses its count here; selectOk is not called, so the count returns only on the
        // next selection change.
        mSelectOk.setText("确定");
    }

    /**点击头像删除处理*/
    AdapterView.OnItemClickListener clRemoveSelect = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // This local selectUser is separate from the field of the same name, which this
            // handler leaves unchanged.
            UserEntity selectUser = (UserEntity)parent.getItemAtPosition(position);
            if(selectUser != null)
            {
                // The strip entry is dropped by position from mselectUsers and by object from the
                // adapter's list, then the user is unchecked in the main list.
                mselectUsers.remove(position);
                if(searchWorkIdArray.contains(selectUser.getUserId()))
                {
                    searchUserNameArray.remove(selectUser.getName());
                }
                selectChatUserAdapter.notifyDataSetChanged();
                selectChatUserAdapter.getList().remove(selectUser);
                selectChatUserAdapter.notifyDataSetChanged();
                userAdapter.getSelectedUserEntityList().remove(selectUser);
                userAdapter.notifyDataSetChanged();
                // The enabled state set here depends on the strip alone; selectOk runs right after
                // and sets the label and enabled state again.
                if(selectChatUserAdapter.getList().size()>0){
                    mSelectOk.setEnabled(true);
                }else{
                    mSelectOk.setEnabled(false);
                }
            }
            selectOk();
        }
    };
    /**
     * Once the strip is empty, the next pick builds a new list and a new adapter and attaches
     * them; later picks only append and refresh.
     */
    private void addUserSelect(UserEntity selectUser)
    {
        if(mselectUsers!=null && mselectUsers.size()!=0)//如果不是第一次选择
        {
            mselectUsers.add(selectUser);
            selectChatUserAdapter.notifyDataSetChanged();
        }else //如果第一次添加
        {
            mselectUsers = new ArrayList<UserEntity>();
            mselectUsers.add(selectUser);
            selectChatUserAdapter = new SelectChatUserAdapter(this);
            selectChatUserAdapter.setList(mselectUsers);
            mselectList.setAdapter(selectChatUserAdapter);

        }
    }

    /**
     * Unchecks every row of mListChatUsers whose name equals the argument, so rows sharing a name
     * are all unchecked.
     */
    private void setUserUnSelect(String name)
    {
        for(int i = 0;i<mListChatUsers.size();i++)
        {
            if(mListChatUsers.get(i).getName().equals(name))
            {
                userAdapter.getSelectedUserEntityList().remove(mListChatUsers.get(i));
                userAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can time each visible session.
        MobclickAgent.onResume(this);

    } @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // The pending hide is cancelled before the overlay leaves the window; the overlay exists
        // only if a letter was ever touched, hence the null check.
        handler.removeCallbacks(overlayThread);
        if(overlay != null){
            WindowManager wm=(WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.removeView(overlay);
        }
        super.onDestroy();
    }


}
