/*
 * Holds the server endpoints and a few push-related key strings as interface constants, which are
 * implicitly public static final. The strings take three shapes. Templates hold %s placeholders
 * that String.format fills in order. Prefixes end in '=' or '/' and need a value concatenated.
 * Full URLs carry no query, so their parameters travel in the request body. Nothing here builds or
 * sends a request; the strings are only data.
 */
package com.im.apiutils;

public interface ApiBook {
    /**
     * 注册
     */
    String Register = "http://api.app.example/api/v3/user/register";
    /**
     * Arguments fill type, index and count in that order; for example
     * String.format(GetStorysByType, 2, 0, 20) ends in type=2&index=0&count=20.
     */
    String GetStorysByType = "http://api.app.example/api/v3/drama/getByType?type=%s&index=%s&count=%s";
    String GetStoryShowType = "http://api.app.example/api/v3/drama/typeShow";
    String GetRoleInfo = "http://api.app.example/api/v3/drama/role/get?dramaid=%s";
    /**
     * Only groupId, msgId and isplay are placeholders; count is fixed at 30 inside the template,
     * so a different page size needs a different string.
     */
    String GetHistoryMessage = "http://api.app.example/api/v3/drama/history/list?groupId=%s&count=30&msgId=%s&isplay=%s";
    /**
     * 退出故事
     */
    String QuitDrama = "http://api.app.example/api/v3/drama/quit?dramaid=";
    /**
     * A prefix like QuitDrama above: the drama id is concatenated after dramaid=. Passing it
     * through String.format would leave the URL unchanged, because extra format arguments are
     * ignored when there is no placeholder.
     */
    String GetDramaStatus = "http://api.app.example/api/v3/drama/checkUserInDrama?dramaid=";
    /**
     * Ends in a slash, so a path segment is appended rather than a query value.
     */
    String GetMarkPic = "http://img.app.example/corner/";
    String GetMemberList = "http://api.app.example/api/v3/group/members?groupId=%s";
    /**
     * uids is a single placeholder, so several user ids must already be joined into one string
     * before formatting.
     */
    String InviteDrama = "http://api.app.example/api/v3/drama/inviteJoinDrama?groupId=%s&uids=%s";
    /**
     * 申请加入故事
     */
    String RoleApply = "http://api.app.example/api/v3/drama/role/apply";
    /**
     * 同意或拒绝申请者加入故事
     */
    String SetRoleApply = "http://api.app.example/api/v3/drama/role/review";
    String UpdateUserRoleInfoInStory = "http://api.app.example/api/v3/drama/role/updateRoleInDrama";
    /**
     * Takes only the uid; type and showNovel are fixed in the template.
     */
    String GetUserInfo = "http://api.app.example/api/v3/user/detail?&uid=%s&type=android&showNovel=1";
    String GetRoleData = "http://api.app.example/api/v3/drama/role/getRoleInDrama?dramaId=%s&uid=%s";
    /**
     * 消息推送相关信息
     */
    String PushNotify = "notif";
    /**
     * PushNotify through PushEvent are short key strings, not URLs, and contain no placeholders,
     * so they are used as they stand.
     */
    String PushId = "id";
    String PushType = "type";
    String PushAction = "action";
    String PushEvent = "eventid";
    String StoryComment = "http://api.app.example/api/v3/selfdrama/comment";
    String TopicComment = "http://api.app.example/api/v3/topic/comment";
    String SetDramaRole = "http://api.app.example/api/v3/drama/role/setRole";
    /**
     * id comes before operate here, while FollowDeal and FriendDeal take operate first, so
     * argument order differs between these similar review templates.
     */
    String SetDramaInvite = "http://api.app.example/api/v3/drama/review?id=%s&operate=%s";
    String GetConList = "http://api.app.example/api/v3/dialogue/info?type=%s&targets=%s";
    String NotiRemove = "http://api.app.example/api/v3/notify/delete?id=%s&type=%s";
    /**
     * 关注相关信息
     */
    String Followed = "http://api.app.example/api/v3/user/master/add";
    String FollowDeal = "http://api.app.example/api/v3/user/master/review?operate=%s&id=%s";
    String FriendAdd = "http://api.app.example/api/v3/user/friend/add";
    String FriendDeal = "http://api.app.example/api/v3/user/friend/review?operate=%s&id=%s";
    String DramaRead = "http://api.app.example/api/v3/drama/read";

    /**
     * Both are prefixes: the user id is appended directly after uid=.
     */
    String USERLISTFAVOR = "http://api.app.example/api/v3/user/favor?uid=";
    String USERLISTCOLLET = "http://api.app.example/api/v3/user/collect?uid=";

    String DramaCollect = "http://api.app.example//api/v3/drama/collect?dramaid=";
    /**
     * 官配故事入口
     */
    String OfficialPERMISSION = "http://api.app.example/api/v3/official/getEnterOfficialStoryPermission?officialId=%s&groupId=%s";
    /**
     * Shares the officialId-then-groupId argument order with OfficialPERMISSION above.
     */
    String OfficialQUIT = "http://api.app.example/api/v3/official/quit?officialId=%s&groupId=%s";
    String OfficialVALIDGROUP = "http://api.app.example/api/v3/official/chooseValidGroup?officialId=%s";
    /**
     * A full URL with no query string; any parameters must travel in the request body.
     */
    String ConfirmRole = "http://api.app.example/api/v3/official/confirmRole";
    /**
     * 小说发布
     */
    String NovelCreate = "http://api.app.example/api/v3/udon/novel/create";
    String NovelUpdate = "http://api.app.example/api/v3/udon/novel/update";
    String NovelSave = "http://api.app.example/api/v3/udon/text/batchCreate";
    /**
     * The Novel list and lookup endpoints are prefixes taking an id after the final '='.
     * NovelCreate, NovelUpdate, NovelSave and the role create/update URLs carry no query at all.
     */
    String NovelText = "http://api.app.example/api/v3/udon/text/list?novelId=";
    String NovelCreateRole = "http://api.app.example/api/v3/udon/role/create";
    String NovelSetRole = "http://api.app.example/api/v3/udon/role/update";
    String NovelRoles = "http://api.app.example/api/v3/udon/role/list?novelId=";
    String NovelDeleteRole = "http://api.app.example/api/v3/udon/role/delete?roleId=";
    String NovelInfo = "http://api.app.example/api/v3/udon/novel/info?novelId=";
    String NovelPublish = "http://api.app.example/api/v3/udon/novel/applyToUdon";
    /**
     * 新闻点赞
     */
    String PraiseFeed = "http://api.app.example/api/v5/drama/text/praise?textId=";
    String PraiseComment = "http://api.app.example/api/v5/drama/text/floor/praise?textId=";
    String GetFriendList = "http://api.app.example/api/v3/user/friend/list";
    String DeleteFeed = "http://api.app.example/api/v5/drama/text/delete?id=";
    String DeleteComment = "http://api.app.example/api/v5/drama/text/floor/delete?id=";

    /**
     * Has one placeholder for the uid and then an empty type= at the very end. The type value,
     * such as FriendDeleteOnly or FriendDeleteAll below, therefore has to be concatenated after
     * String.format fills the uid.
     */
    String FriendDelete = "http://api.app.example/api/v3/user/friend/del?uid=%s&type=";
    String FriendDeleteOnly = "only";
    String FriendDeleteAll = "all";
    String GetGroupInfo = "http://api.app.example/api/v3/drama/group/info?type=%s&dramaid=%s";

    /**
     * 新闻板块
     */
    String CreateFeed = "http://api.app.example/api/v5/drama/text/create";
    /**
     * Paged lists here take an index but no count, unlike GetStorysByType.
     */
    String GetFeedList = "http://api.app.example/api/v5/drama/text/list?dramaId=%s&index=%s";
    String GetFeedContent = "http://api.app.example/api/v5/drama/get?dramaId=";
    String GetFeedUser = "http://api.app.example/api/v5/user/info?dramaId=%s&uid=%s";
    String GetFeedRoles = "http://api.app.example/api/v5/drama/role/list?dramaId=";
    String CreateFeedComment = "http://api.app.example/api/v5/drama/text/floor/create";
    String GetFeedCommentList = "http://api.app.example/api/v5/drama/text/floor/list?textId=%s&index=%s";
    String GetFeedComment = "http://api.app.example/api/v5/drama/text/get?textId=";
    String GetFriendsOutDrama = "http://api.app.example/api/v3/user/friend/listByDrama?dramaId=%s";
    String ChangePw = "http://api.app.example/api/v3/user/changePassword";
    /**
     * 设置相关信息
     */
    String SetConfig = "http://api.app.example/api/v3/sys/switch";
    String SetConRecord = "http://api.app.example/api/v3/dialogue/set/history/info";

    /**
     * 社团相关
     */
    String FamilyCreate = "http://api.app.example/api/v3/family/create";
    String FamilyList = "http://api.app.example/api/v3/family/myList?uid=";
    /**
     * Mixes both shapes: index and count are %s placeholders, while type ends the string and is
     * appended afterwards. For example, String.format(FamilyAll, 0, 20) plus a type value.
     */
    String FamilyAll = "http://api.app.example/api/v3/family/list?index=%s&count=%s&type=";
    String FamilyApply = "http://api.app.example/api/v3/family/apply?id=";
    /**
     * FamilyOperateA addresses an applicant by uid, whereas FamilyOperateI below addresses an
     * invitation by recordId; both take the family id as the third argument.
     */
    String FamilyOperateA = "http://api.app.example/api/v3/family/review?operate=%s&uid=%s&id=%s";
    String FamilyOperateI = "http://api.app.example/api/v3/family/reviewInvite?operate=%s&recordId=%s&id=%s";
    String FamilyQuit = "http://api.app.example/api/v3/family/quit?id=%s";
    String FamilyDismiss = "http://api.app.example/api/v3/family/dismiss?id=%s";
    String ApplyNoticeList = "http://api.app.example/api/v3/notify/list";
    String FamilyInvite = "http://api.app.example/api/v3/family/invite?uids=%s&id=%s";
    String FamilyKick = "http://api.app.example/api/v3/family/kick?uid=%s&id=%s";
    /**
     * Although it sits among the family calls, this targets a drama. It takes dramaId before uid,
     * the reverse of FamilyKick's uid-then-id order.
     */
    String SetRoleKick = "http://api.app.example/api/v3/drama/kick?dramaId=%s&uid=%s";
    String getConRecord = "http://api.app.example/api/v3/dialogue/get/history/info";

}
