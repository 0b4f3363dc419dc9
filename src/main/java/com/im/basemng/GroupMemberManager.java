/*
 * Holds the members of one group at a time, together with a selection of members used for mentions
 * and kicks. requestGroupMember fetches members only when the group id changes, recording the new
 * id before sending the request. clear resets state only for the matching group id. getMethionInfo
 * turns the message text plus the at-all flag or the selection into a MentionedInfo and consumes
 * what it used. kickMember starts KickTask, which sends a kick request for each selected member
 * that is in the loaded list; on success it notifies the stored Handler and drops that member from
 * the list.
 */
package com.im.basemng;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultMembers;
import com.im.entity.GroupMember;
import com.squareup.okhttp.Request;

import io.rong.imlib.model.MentionedInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberManager {

    /**
     * getInstance creates this under the class lock and takes the lock on every call.
     */
    private static GroupMemberManager mInstance;
    /**
     * Also serves as the cache key. It is set before the request is sent, so another call with the
     * same id sends no request until clear() resets it.
     */
    private String mGroupId;
    private String mDramaId;
    private String mCreatId;

    /**
     * Set by setAtAll and reset by the next getMethionInfo call that finds the all-members mention
     * text.
     */
    private boolean mAtAll = false;
    private List<GroupMember> mList = new ArrayList<>();
    private Handler mKickListener;

    private GroupMemberManager() {
        // Field initializers run before the constructor body, so the later "= null" on mSelectList
        // does not override this list.
        mSelectList = new ArrayList<>();
    }

    public static GroupMemberManager getInstance() {
        synchronized(GroupMemberManager.class) {
            if(mInstance == null) {
                mInstance = new GroupMemberManager();
            }

            return mInstance;
        }
    }

    public void clear(String groupId) {
        // A clear for any other group id is ignored, leaving the current group's data intact.
        if(TextUtils.equals(groupId, this.mGroupId)) {
            this.mList.clear();
            this.mSelectList.clear();

            this.mGroupId = "";
            this.mDramaId = "";
            this.mKickListener = null;
        }
    }

    public boolean isMemberGet(String targetId) {
        // True as soon as a request for this id has been issued, whether or not its response has
        // arrived.
        return TextUtils.equals(targetId, this.mGroupId);
    }

    public List<GroupMember> getAllList() {
        // Returns the live list, which the fetch callback and the kick callbacks also modify.
        return this.mList;
    }

    public List<GroupMember> getMemberList() {
        // Keeps members with a role. getPartList keeps the rest, so the two lists split mList and
        // both preserve its order.
        ArrayList<GroupMember> roleList = new ArrayList<>();
        if(!this.mList.isEmpty()) {
            for (GroupMember mem : this.mList) {
                if(mem.hasRole()) {
                    roleList.add(mem);
                }
            }
        }

        return roleList;
    }

    public List<GroupMember> getPartList() {
        ArrayList<GroupMember> noRoleList = new ArrayList<>();
        if(!this.mList.isEmpty()) {
            for (GroupMember mem : this.mList) {
                if(!mem.hasRole()) {
                    noRoleList.add(mem);
                }
            }
        }

        return noRoleList;
    }

    public void setDataId(String dramaId) {
        this.mDramaId = dramaId;
    }

    public String getCreatId() {
        return this.mCreatId;
    }

    public String getDramaId() {
        return this.mDramaId;
    }

    /**
     * Selected members, filled by addSelect. It is consumed by getMethionInfo and by KickTask.
     */
    private List<GroupMember> mSelectList = null;

    public boolean isSelected(final GroupMember member) {
        // A null argument asks whether anything is selected at all.
        return member == null?!this.mSelectList.isEmpty():this.mSelectList.contains(member);
    }

    public void addSelect(GroupMember member) {
        // No duplicate check; the same member can be selected twice.
        this.mSelectList.add(member);
    }

    public void removeSelect(GroupMember member) {
        this.mSelectList.remove(member);
    }

    public void removeName(String nick) {
        // Removes only the first selected member with that nick. The break stops the for-each
        // after the list is modified.
        for (GroupMember member : this.mSelectList) {
            if(nick.equals(member.getNick())) {
                this.mSelectList.remove(member);
                break;
            }
        }

    }

    public MentionedInfo getMethionInfo(String message) {
        MentionedInfo info = null;
        // The all-members branch needs both the all-members text in the message and a prior
        // setAtAll(). It resets the flag so it applies to one message, and it leaves the selection
        // untouched.
        if(message.contains("@\u5168\u4f53\u6210\u5458") && this.mAtAll) {
            this.mAtAll = false;
            info = new MentionedInfo();
            info.setType(MentionedInfo.MentionedType.ALL);
            info.setMentionedContent("[" + "\u6709\u4eba@\u6211" + "]");
        } else if(message.contains("@") && !this.mSelectList.isEmpty()) {
            ArrayList<String> uidList = new ArrayList<>();

            for (GroupMember member : this.mSelectList) {
                // Matching is a substring test on "@" plus the nick. Example: for the message "hi
                // @Tom" with Tom and Ann selected, only Tom's uid is added; a nick "Tom" would
                // also match "@Tommy".
                if(message.contains("@" + member.getNick())) {
                    uidList.add(member.getUid());
                }
            }

            if(!uidList.isEmpty()) {
                // The selection is cleared only when at least one selected member was matched.
                // Otherwise it is kept and null is returned.
                this.mSelectList.clear();
                info = new MentionedInfo();
                info.setType(MentionedInfo.MentionedType.PART);
                info.setMentionedUserIdList(uidList);
                info.setMentionedContent("[" + "\u6709\u4eba@\u6211" + "]");
            }
        }

        // Null when neither branch produced a mention.
        return info;
    }

    public void setAtAll() {
        this.mAtAll = true;
    }

    public void kickMember(Handler handler) {
        // The Handler is stored even when nothing is selected, in which case no task starts.
        this.mKickListener = handler;
        if(!this.mSelectList.isEmpty()) {
            (new GroupMemberManager.KickTask()).execute(new String[0]);
        }

    }

    public void requestGroupMember(String groupId, String dramaId) {
        if(!TextUtils.equals(this.mGroupId, groupId)) {
            this.mGroupId = groupId;
            // dramaId is appended only when it is non-empty.
            String url = String.format("http://api.chat.example/api/v3/group/members?groupId=%s", new Object[]{groupId});
            if(!TextUtils.isEmpty(dramaId)) {
                url = url + "&dramaId=" + dramaId;
            }

            ClientManager.getInstance().get(url, new ClientManager.ClientResponse<EnResultMembers>() {
                @Override
                public Type getType() {
                    return EnResultMembers.class;
                }

                @Override
                public void onSucess(EnResultMembers result) {
                    // Only an OK result replaces the creator id and the member list. Errors and
                    // failures leave the old data in place.
                    if(result.isResultOk()) {
                        GroupMemberManager.this.mCreatId = result.creator;
                        GroupMemberManager.this.mList.clear();
                        // A null list leaves mList empty after the clear above.
                        if(result.list != null) {
                            for (GroupMember user : result.list) {
                                // Each member has setNickChar run before it becomes visible
                                // through the lists.
                                user.setNickChar();
                                GroupMemberManager.this.mList.add(user);
                            }
                        }
                    }

                }

                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onFailed(Request request, IOException e) {
                }
            });
        }
    }

    /**
     * Runs on a background thread; the per-member responses arrive through ClientManager
     * callbacks.
     */
    private class KickTask extends AsyncTask<String, Integer, Integer> {
        private KickTask() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Works on a copy of the selection so that clearing or editing mSelectList does not
            // disturb this loop.
            ArrayList<GroupMember> temp = new ArrayList<>();
            temp.addAll(GroupMemberManager.this.mSelectList);

            for (final GroupMember mem : temp) {
                // Selected members that are missing from the loaded list get no request.
                if(GroupMemberManager.this.mList.contains(mem)) {
                    // dramaId comes from setDataId and is empty after clear().
                    ClientManager.getInstance().get(String.format("http://api.chat.example/api/v3/drama/kick?dramaId=%s&uid=%s", new Object[]{GroupMemberManager.this.mDramaId, mem.getUid()}), new ClientManager.ClientResponse<EnResultBase>() {
                        @Override
                        public Type getType() {
                            return EnResultBase.class;
                        }

                        @Override
                        public void onSucess(EnResultBase result) {
                            if(GroupMemberManager.this.mKickListener != null) {
                                // Sends message 10 with the kicked member as its object.
                                GroupMemberManager.this.mKickListener.obtainMessage(10, mem).sendToTarget();
                            }

                            // Removes the first member whose uid matches, then breaks out before
                            // the for-each reads the changed list.
                            for (GroupMember m : GroupMemberManager.this.mList) {
                                if(TextUtils.equals(m.getUid(), mem.getUid())) {
                                    GroupMemberManager.this.mList.remove(m);
                                    break;
                                }
                            }

                        }

                        @Override
                        public void onError(int code, String msg) {
                        }

                        @Override
                        public void onFailed(Request request, IOException e) {
                        }
                    });
                }

                try {
                    // Pauses 50 ms after every selected member, including skipped ones. Example: 4
                    // selected members take about 200 ms before the selection is cleared.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }
            }

            // Clears the selection once all requests are issued, not when their responses arrive.
            GroupMemberManager.this.mSelectList.clear();
            return Integer.valueOf(0);
        }
    }
}
