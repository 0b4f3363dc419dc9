/*
 * Lists pending group or friend notices, titled by the ACTIVITY_TYPE extra from the launching
 * intent. onCreate reads the type, starts binding the IM service and inflates the layout. The list
 * adapter is built only once the service connects, because it needs the IMService and the type.
 * The activity then registers with EventBus for sticky events.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.adapter.AddFriendListAdapter;
import com.velrorix.ui.base.TTBaseActivity;

import de.greenrobot.event.EventBus;

public class AddFriendActivity extends TTBaseActivity{
	private AddFriendListAdapter friendListAdapter;
	private ListView addFriendListView;
	private IMService imService;
	private IntentConstant.Type type;
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onServiceDisconnected() {
            // Unregisters only if a connect registered it first.
            if(EventBus.getDefault().isRegistered(AddFriendActivity.this)){
            	EventBus.getDefault().unregister(AddFriendActivity.this);
            }

        }

        @Override
        public void onIMServiceConnected() {
            logger.d("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();

            // Relies on initView having inflated activity_add_friend into topContentView before
            // this service callback runs.
            addFriendListView=(ListView)findViewById(R.id.lv_add_friend);
            friendListAdapter=new AddFriendListAdapter(AddFriendActivity.this,imService,type);
            addFriendListView.setAdapter(friendListAdapter);

            // Sticky registration delivers the latest posted GroupEvent at once, but
            // onEventMainThread returns for every event kind.
            EventBus.getDefault().registerSticky(AddFriendActivity.this);

        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=(IntentConstant.Type)getIntent().getSerializableExtra("ACTIVITY_TYPE");
		imServiceConnector.connect(this);
		initView();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        imServiceConnector.unbindService(this);

    }
	
	private void initView(){
		
		LayoutInflater.from(this).inflate(R.layout.activity_add_friend, topContentView);
		
		setLeftButton(R.drawable.back_default_btn);
		switch (type) {
		case ACTIVITY_GROUP:
			setTitle("群系统消息");
			break;
		case ACTIVITY_PERSON:
			setTitle("新的好友");
			break;
		}
		
	}
	
	@SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(GroupEvent event){

        switch (event.getEvent()){
            default:
                return;
        }
    }
}
