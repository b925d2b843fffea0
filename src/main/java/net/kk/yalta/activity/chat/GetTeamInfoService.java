/*
 * Background worker that loads the current doctor's team and passes its members to ContextUtil.
 * onHandleIntent asks the user module for the team. When the reply type is TYPE_TEAM_JOINED, the
 * team id goes to the rank module's member-list request, and the returned users go to
 * ContextUtil.setDoctorTeam. Both failure callbacks do nothing, and any other team type stops
 * after the first request.
 */
package net.kk.yalta.activity.chat;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.biz.rank.TeamMemberListHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.dao.UserEntity;

/**
 * 服务
 */
public class GetTeamInfoService extends IntentService
{

    /**
     * Lets a caller choose the name that IntentService gives its worker thread.
     */
    public GetTeamInfoService(String name)
    {
        super(name);
    }


    /**
     * The platform needs a no-argument constructor to create a service declared in the manifest;
     * this one names the worker thread GetTeamInfoService.
     */
    public GetTeamInfoService()
    {
        super("GetTeamInfoService");
    }

    /**
     * Runs on the IntentService worker thread. The intent's contents are never read, so every
     * start request repeats the same two-step lookup.
     */
    @Override
    protected void onHandleIntent(Intent arg0)
    {
        Log.i("LGC","onHandleIntent");
        // 获取医生所在团队的信息
        BizLayer.getInstance()
                .getUserModule()
                .getMyTeamInfo(
                        this,
                        new MyTeamInfoHandler()
                        {

                            @Override
                            public void onGotMyTeamInfo(
                                    final TeamEntity teamEntity,int type)
                            {
                                // TYPE_TEAM_JOINED is the only case; any other type leaves the
                                // switch with nothing requested or stored.
                                switch (type)
                                {
                                    case YaltaConstants.TYPE_TEAM_JOINED:
                                        // The member request uses the team id from the first
                                        // reply, so it can only start after the team lookup
                                        // succeeds.
                                        BizLayer.getInstance()
                                                .getRankModule()
                                                .getTeamMemberList(
                                                        teamEntity.getTeamId(),
                                                        GetTeamInfoService.this,
                                                        new TeamMemberListHandler()
                                                        {
                                                            @Override
                                                            public void onGotUserList(
                                                                    List<UserEntity> mUserList,
                                                                    boolean connotConnectNet)
                                                            {
                                                                // Writes to the same ContextUtil.setDoctorTeam store
                                                                // that HomeActivity.getTeamInfo fills with the same
                                                                // request.
                                                                ContextUtil.getInstance()
                                                                           .setDoctorTeam(
                                                                                   mUserList);
                                                                Log.i("LGC","成功获取团队列表");
                                                            }

                                                            @Override
                                                            public void onGotDataFailed(
                                                                    YaltaError error)
                                                            {
                                                            }
                                                        });
                                }
                            }

                            @Override
                            public void onGotDataFailed(YaltaError error)
                            {
                            }
                        });
    }
}
