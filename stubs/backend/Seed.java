/*
 * Stand-in seed: content the app can't create from the start, put in through the backend's own endpoints.
 * ./start --seed runs every public static method here (no parameters), in the order of their names.
 */
package backend;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Seed {

    /** An official story (公开剧) by 戏君: three roles of two careers, two scenes and its first plot. */
    public static void official() throws Exception {
        String author = user("戏君");
        call("/admin/official", author, "{title:'江湖夜雨',desc:'十年灯火，一场江湖。',creator:'" + author + "',"
                + "storyimg:'" + picture("jianghu", 0x4E6E5D) + "',"
                + "roles:[{rolecareer:'剑客',gender:'男',roledesc:'快剑无名',plots:['为父报仇','寻找失踪的师妹'],"
                + "portrait:'" + picture("jianke1", 0x8C5A3C) + "'},"
                + "{rolecareer:'剑客',gender:'女',roledesc:'白衣剑客',plots:['守护山门'],portrait:'" + picture("jianke2", 0xC07890) + "'},"
                + "{rolecareer:'书生',gender:'男',roledesc:'落第书生',plots:['进京赶考'],portrait:'" + picture("shusheng", 0x6A7FB0) + "'}],"
                + "scenes:[{scenename:'客栈',groupname:'悦来客栈',introduction:'南来北往的客人'},"
                + "{scenename:'渡口',groupname:'风陵渡口',introduction:'雨夜的渡船'}],"
                + "plot:{plottile:'第一回',plotcontent:'雨夜，一位剑客推开了客栈的门。'}}");
    }

    /** A self-story (自戏) by 墨白, and one of 小鹿's own (made by account(), which runs first: by name). */
    public static void selfStory() throws Exception {
        call("/CreateSelfStory", user("墨白"), "{title:'一个人的长安',content:'长安的雪落了一夜，我在城头等一个不会回来的人。',"
                + "portraitimg:'" + picture("changan", 0x5B7FA6) + "'}");
        call("/CreateSelfStory", user("小鹿"), "{title:'鹿鸣',content:'林间起雾，我听见远处有鹿在叫。',"
                + "portraitimg:'" + picture("luming", 0x7A9A5B) + "'}");
    }

    /** A feed drama (大事件) by 戏君 with two roles. */
    public static void feed() throws Exception {
        String author = user("戏君");
        call("/admin/feed", author, "{title:'颁奖之夜',content:'<p>红毯、闪光灯和一份迟到的名单。</p>',creator:'"
                + author + "',roles:[{name:'影帝',desc:'第三次提名',avatar:'" + picture("yingdi", 0xB08A3E) + "'},"
                + "{name:'记者',desc:'娱乐周刊',avatar:'" + picture("jizhe", 0x5E8C6A) + "'}]}");
    }

    /**
     * The messages tab of 小鹿 (made by account(), which runs first: by name): a private message from her friend
     * 小红, the family 清风阁 of 小红's with a group message, a friend request and a role application (to her story
     * 雨巷) from 老周, and a comment of 小红's on her square topic; 小红's topic and slogan (扩列宣言) are on the square.
     */
    public static void messages() throws Exception {
        String me = user("小鹿");
        String hong = user("小红");
        String zhou = user("老周");
        FriendApi.friends(me).add(hong);
        FriendApi.friends(hong).add(me);
        DialogueApi.say(hong, Conversation.ConversationType.PRIVATE, me, "chat", "在吗？周末一起对戏吧");
        Object family = ((Map<?, ?>) call("/api/v3/family/create", hong, "{name:'清风阁',intro:'以戏会友'}")).get("id");
        call("/api/v3/family/apply", me, "{id:'" + family + "'}");
        call("/api/v3/family/review", hong, "{id:'" + family + "',uid:'" + me + "',operate:'4'}");
        DialogueApi.say(hong, Conversation.ConversationType.GROUP, (String) family, "family", "欢迎小鹿入族！");
        call("/api/v3/user/friend/add", zhou, "{uid:'" + me + "',content:'一起玩吧'}");
        String story = StoryApi.newStory(me, "雨巷", "撑着油纸伞，独自彷徨在悠长的雨巷。", "民国");
        Object role = ((Map<?, ?>) call("/CreateStoryRole", me, "{storyid:'" + story + "',title:'诗人',intro:'可申请',num:'1'}"))
                .get("roleid");
        call("/api/v3/drama/role/apply", zhou, "{dramaId:'" + story + "',roleId:'" + role + "'}");
        String topic = "{title:'%s',content:'%s',freshman:'%s',images:'{}'}";
        call("/api/v3/topic/create", hong, String.format(topic, "扩列宣言", "爱对戏的小红，欢迎勾搭~", "1"));
        call("/api/v3/topic/create", hong, String.format(topic, "求推荐古风剧", "最近剧荒，求推荐", "0"));
        Object mine = ((Map<?, ?>) call("/api/v3/topic/create", me, String.format(topic, "今晚对戏吗", "八点开戏", "0")))
                .get("topicID");
        call("/api/v3/topic/comment", hong, "{id:'" + mine + "',content:'算我一个'}");
    }

    /** A second family, 星河剧社 of 老周's (with a picture), which 墨白 joined and 小鹿 is not in. */
    public static void families() throws Exception {
        String zhou = user("老周");
        Object family = ((Map<?, ?>) call("/api/v3/family/create", zhou, "{name:'星河剧社',intro:'每周六晚八点开戏，新人友好。',"
                + "avatar:'" + picture("xinghe", 0x2E4A7D) + "'}")).get("id");
        String mo = user("墨白");
        call("/api/v3/family/apply", mo, "{id:'" + family + "'}");
        call("/api/v3/family/review", zhou, "{id:'" + family + "',uid:'" + mo + "',operate:'4'}");
    }

    /**
     * Two stories (剧) of 青岚, who logs in with 13900000001 / 123456 (signed up as account() does) and reviews the
     * role applications: each with a rule, two roles (青岚 plays the first, the second is open to two), a scene, an
     * announcement and two lines played; 长安夜雨 has a cover (so it is a banner) and is recommended (招募).
     */
    public static void theatres() throws Exception {
        call("/api/v2/message", "", "{mobileno:'13900000001'}");
        call("/api/v3/user/register", "", "{rid:'mb:13900000001',nick:'青岚',gender:'0',register:'1',code:'"
                + AccountApi.code("13900000001") + "',password:'"
                + new String(com.im.Security.getInstance().EncryptPass("123456")) + "'}");
        String owner = user("青岚");
        String[][] stories = {{"长安夜雨", "古风", "上元夜，长安城里丢了一盏灯。", "侠客", "郡主"},
                {"星港来信", "科幻", "第七号空间站收到一封来自地球的信。", "舰长", "领航员"}};
        for (String[] t : stories) {
            String id = StoryApi.newStory(owner, t[0], t[2], t[1]);
            String story = "{storyid:'" + id + "',";
            call("/ModifyStory", owner, story + "type:'2',content:'每日至少对戏一次，请勿OOC。'}");
            Object role = ((Map<?, ?>) call("/CreateStoryRole", owner, story + "title:'" + t[3] + "',intro:'主角',num:'1'}"))
                    .get("roleid");
            call("/CreateStoryRole", owner, story + "title:'" + t[4] + "',intro:'可申请',num:'2'}");
            call("/SettingRoleInStory", owner, story + "roleid:'" + role + "',nickname:'" + t[3] + "'}");
            call("/CreateStoryScene", owner, story + "title:'序幕',content:'" + t[2] + "'}");
            call("/AddStoryGroupBoard", owner, "{groupid:'" + id + "',title:'开戏公告',content:'今晚八点开戏'}");
            for (String line : new String[]{"（推门而入）今夜的雨下得真大。", "（抖落斗笠上的雨水）掌柜的，来壶热茶。"}) {
                TextMessage m = TextMessage.obtain(line);
                m.setUserInfo(new UserInfo(owner, "青岚", Uri.parse("")));
                m.setExtra("{\"type\":\"text\",\"role\":{\"type\":\"" + t[3] + "\",\"title\":\"" + t[3] + "\"}}");
                IMStore.deliver(owner, Conversation.ConversationType.GROUP, id, m);
            }
            if (t == stories[0]) {
                call("/ModifyStory", owner, story + "type:'3',content:'" + picture("story" + id, 0x3F51B5) + "'}");
                call("/RecommendStory", owner, story + "content:'招募中'}");
            }
        }
    }

    /** A plain picture of one colour put on the image host (as the app uploads one); returns its url. */
    private static String picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 200, 120);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Backend.Call c = new Backend.Call("PUT", "/upload/seed/" + name + ".png", new HashMap<String, String>());
        c.body = png.toByteArray();
        Backend.dispatch(c);
        return "http://img.app.example" + c.path;
    }

    /**
     * 小鹿, who logs in with 13800000000 / 123456, and 阿木 (13800000001 / 123456), whose account is older than
     * mobile binding (no phone bound yet): each signed up as the app does it (an SMS code, then register).
     */
    public static void account() throws Exception {
        for (String[] a : new String[][]{{"13800000000", "小鹿"}, {"13800000001", "阿木"}}) {
            call("/api/v2/message", "", "{mobileno:'" + a[0] + "'}");
            call("/api/v3/user/register", "", "{rid:'mb:" + a[0] + "',nick:'" + a[1] + "',gender:'0',register:'1',"
                    + "code:'" + AccountApi.code(a[0]) + "',password:'"
                    + new String(com.im.Security.getInstance().EncryptPass("123456")) + "'}");
        }
        Backend.userBy("rid", "mb:13800000001").remove("phone");
    }

    /** The user of that nickname, made if there is none. */
    private static String user(String nick) {
        Map<String, Object> u = Backend.userBy("nick", nick);
        if (u == null) {
            u = Backend.put(Backend.newUser(), "nick", nick, "avatar", "", "sex", "0", "intro", "");
        }
        return (String) u.get("id");
    }

    /** A POST of a JSON body by user uid, dispatched as the server does it. */
    private static Object call(String path, String uid, String json) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", uid);
        Backend.Call c = new Backend.Call("POST", path, headers);
        c.json = JsonParser.parseString(json);
        for (Map.Entry<String, JsonElement> e : ((JsonObject) c.json).entrySet()) {
            c.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        Object reply = Backend.dispatch(c);
        Backend.log("seed " + path + " -> " + reply);
        return reply;
    }

    private Seed() {
    }
}
