/*
 * Builds a card for a user's role in a story: a fixed role-type row, then one row per role
 * attribute from the supplied bean. enableEdit toggles editing on the attribute rows.
 * handlerModify checks that every attribute row is filled, pairs each row with its attribute id
 * and sends the pairs as JSON to the role update endpoint. Results reach the caller through
 * PCardCallBack. Only the five-argument constructor sets up the card; the inflation constructors
 * leave it empty.
 */
package com.velrorix.ui.fragment.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.UserRoleInfoInStoryJsonBean;
import com.velrorix.R;
import com.velrorix.ui.customview.PersonCardItemView;
import com.velrorix.utils.T;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonCard1View extends RelativeLayout {
    private LinearLayout ll_container;

    private View curView;

    private String uid;
    private String roleId;
    private String portait;

    private String storyId;

    private Context ctx;

    private UserRoleInfoInStoryJsonBean userRoleInfoInStoryJsonBean;

    private List<UserRoleInfoInStoryJsonBean.UserroleinfowithkvEntity> listrolenatures = new ArrayList<>();

    /**
     * Every use is null-checked, so the card works without a callback.
     */
    private PCardCallBack pCardCallBack;

    /**
     * handlerNone fires on incomplete input, handlerSuccess on an ok response, and handlerMessage
     * with server or network error text. This view does not call handlerError.
     */
    public interface PCardCallBack {
        public void handlerNone();

        public void handlerSuccess();

        public void handlerError();

        public void handlerMessage(String msg);
    }

    public PersonCard1View(Context context) {
        super(context);
    }

    public PersonCard1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonCard1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * initRes must run before initContainerData, because it inflates ll_container and copies the
     * attribute list and role id out of data. data must be non-null.
     */
    public PersonCard1View(Context context, String uid, String portait, UserRoleInfoInStoryJsonBean data, PCardCallBack pCardCallBack) {
        super(context);
        this.ctx = context;
        this.uid = uid;
        this.portait = portait;
        this.pCardCallBack = pCardCallBack;
        this.userRoleInfoInStoryJsonBean = data;
        initRes();
        initContainerData();
    }

    private void initRes() {
        LayoutInflater.from(ctx).inflate(R.layout.fragment_person_card1, this, true);

        ll_container = (LinearLayout) this.findViewById(R.id.ll_person_card1_container);
        listrolenatures = userRoleInfoInStoryJsonBean.getUserroleinfowithkv();
        roleId = userRoleInfoInStoryJsonBean.getRoleid();
    }

    /**
     * Child 0 is the role-type row carrying the portrait and uid. Child i, for i of 1 or more,
     * shows attribute i-1. enableEdit, checkNatureData, getNatureData and showEditBg all rely on
     * this layout.
     */
    private void initContainerData() {
        ll_container.removeAllViews();

        PersonCardItemView personCardItemView = new PersonCardItemView(ctx);
        personCardItemView.setData("角色类型", userRoleInfoInStoryJsonBean.getRoletitle(), portait, uid);
        personCardItemView.enableEdit(false);

        ll_container.addView(personCardItemView);

        for (int i = 0; i < listrolenatures.size(); i++)
        {
            PersonCardItemView pcview = new PersonCardItemView(ctx);
            pcview.setData(listrolenatures.get(i).getName(), listrolenatures.get(i).getValue());
            pcview.enableEdit(false);
            ll_container.addView(pcview);
        }
    }

    /**
     * Row 0 always stays read-only. When editing is enabled, focus moves to row 1, the first
     * attribute.
     */
    public void enableEdit(boolean value) {
        for(int i = 0 ; i< ll_container.getChildCount();i ++)
        {
            if(i == 0){
                continue;
            }
            if(ll_container.getChildAt(i) instanceof PersonCardItemView)
            {
                PersonCardItemView personCardItemView = (PersonCardItemView) ll_container.getChildAt(i);
                personCardItemView.enableEdit(value);

                if(i == 1 && value)
                {
                    personCardItemView.requestEditFocus();
                }
            }
        }
        showEditBg(value);
    }

    /**
     * Only shows a toast; it reads nothing from the rows.
     */
    public void getData() {
        Toast.makeText(ctx, "修改 card1", Toast.LENGTH_LONG).show();
    }

    /**
     * storyId is kept for updateUserRoleInfo. When the bean has no attributes the list is empty,
     * so nothing is sent and no callback fires.
     */
    public void handlerModify(String stortId) {
        storyId = stortId;

        if (checkNatureData()) {
            List<ApplyItems> list = getNatureData();
            if (list != null && list.size() > 0) {
                updateUserRoleInfo(list);
            }
        } else {
            T.show(ctx, "请完善数据", Toast.LENGTH_SHORT);
            if (pCardCallBack != null)
                pCardCallBack.handlerNone();
        }
    }

    /**
     * Returns false at the first attribute row whose isDataInflate is false. A card with no
     * attribute rows passes.
     */
    private boolean checkNatureData() {
        for(int i = 0 ; i< ll_container.getChildCount();i ++)
        {
            if(i ==0)
            {
                continue;
            }
            if(ll_container.getChildAt(i) instanceof  PersonCardItemView)
            {
                PersonCardItemView personCardItemView = (PersonCardItemView) ll_container.getChildAt(i);
                if (!personCardItemView.isDataInflate())
                {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Pairs each row with the attribute at i-1. For example, child 2 takes the id of
     * listrolenatures[1] and the text entered in that row.
     */
    private List<ApplyItems> getNatureData() {
        List<ApplyItems> list = new ArrayList<>();

        for (int i = 1; i < ll_container.getChildCount(); i++) {
            if(ll_container.getChildAt(i) instanceof  PersonCardItemView) {
                PersonCardItemView personCardItemView = (PersonCardItemView) ll_container.getChildAt(i);

                ApplyItems applyItems = new ApplyItems();
                applyItems.setId(listrolenatures.get(i-1).getId());
                applyItems.setValue(personCardItemView.getItemData());
                list.add(applyItems);
            }
        }
        return list;
    }

    private void showEditBg(boolean value) {
        for(int i = 0 ; i< ll_container.getChildCount();i ++)
        {
            if(i == 0){
                continue;
            }
            if(ll_container.getChildAt(i) instanceof PersonCardItemView)
            {
                PersonCardItemView personCardItemView = (PersonCardItemView) ll_container.getChildAt(i);
                personCardItemView.showEditBackground(value);
            }
        }
    }

    private void updateUserRoleInfo(List<ApplyItems> list) {
        // If uid, storyId or roleId is empty, only a toast is shown and no callback fires.
        if (TextUtils.isEmpty(uid)||TextUtils.isEmpty(storyId)||TextUtils.isEmpty(roleId))
        {
            T.show(ctx,"数据异常",Toast.LENGTH_SHORT);
        }
        else
        {
            HashMap<String,String> params = new HashMap<>();
            params.put("dramaId",storyId);
            // Gson turns the list into a JSON array of objects whose keys are the id and value
            // fields of ApplyItems.
            params.put("roleNatures",new Gson().toJson(list));

            ClientManager.getInstance().put("http://api.example/api/v3/drama/role/updateRoleInDrama", params,  new ClientManager.ClientResponse<EnResultBase>() {
                @Override
                public Type getType() {
                    return EnResultBase.class;
                }

                @Override
                public void onSucess(EnResultBase result) {
                    // An ok result reports success; otherwise the server's error message goes to
                    // handlerMessage.
                    if (result.isResultOk())
                    {
                        if (pCardCallBack!=null)
                        {
                            pCardCallBack.handlerSuccess();
                        }
                    }
                    else
                    {
                        if (pCardCallBack!=null)
                        {
                            pCardCallBack.handlerMessage(result.getErrMsg());
                        }
                    }
                }

                @Override
                public void onError(int code, String result) {
                    if (pCardCallBack!=null)
                    {
                        pCardCallBack.handlerMessage(result);
                    }
                }

                // An IOException is reported through handlerMessage.
                @Override
                public void onFailed(Request request, IOException e) {
                    if (pCardCallBack!=null)
                    {
                        pCardCallBack.handlerMessage("网络错误，请稍后重试！");
                    }
                }
            });
        }
    }

    /**
     * Holds one attribute id and its entered value; its field names become the JSON keys.
     */
    private class ApplyItems {
        private String id;
        private String value;

        public void setValue(String value) {
            this.value = value;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
