/*
 * Shows a list of recent messages passed to the fragment as one packed string in the "recent"
 * argument. onCreateView inflates and keeps the root view, sets the action bar title and back
 * button, then initDatas parses the string into mMsg through ParseMessage and ParseCommand and
 * binds it with RecentMsgAdapter. The adapter reads mMsg directly, so parsing must finish before
 * notifyDataSetChanged or setAdapter. When no message survives parsing and filtering, the list is
 * hidden and a blank text view is shown instead.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calretec.smarthome.widget.CircleImageView;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecentMsgFragment extends BaseFragment {
	private View mRootView = null;
	private ListView mList= null;
	private TextView BlankView = null;
	RecentMsgAdapter mAdapter = null;
	/**
	 * Shared between ParseMessage, which clears and refills it, and the adapter, which reads it on
	 * every layout pass.
	 */
	ArrayList<RecentMsgItem> mMsg =new ArrayList<>();
	LayoutInflater mInflater = null;
	String strRecent = "";
	boolean notShow_login = true;  //是否在消息界面显示 设备登陆信息
	/**
	 * Compared in getView against each message's user to decide which messages are drawn as sent
	 * by this account.
	 */
	String mStrAccount;
	@Override
	@Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
        // With no parent container the fragment produces no view and skips parsing.
        if(container == null){
        	return null;
        }
        mStrAccount = ClientPreference.getInstance(mActivity).getCurrentAccount();
        // The root view is inflated once and reused, so a later onCreateView returns the same view
        // object.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_recent_msg, container, false);
            
        }
        initActionBar();
        // Needs mRootView set, because it looks up the list and blank views inside it.
        initDatas();
        return mRootView;
    }
    
    private void initActionBar()
    {
    	if(mActivity!=null&&!isHide)
        {
    		mActivity.hideAddTv();
    		mActivity.setLeftIcon(R.drawable.back,new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mActivity!=null)
					{
						mActivity.back();
					}					
				}    		
    		});
    		mActivity.setLeftTitle(getString(R.string.msg_mgr));
        }
    }
	void initDatas()
	{
		if(getArguments()!=null)
		{
			strRecent = getArguments().getString("recent");
			ParseMessage();
		}
		mList = (ListView)mRootView.findViewById(R.id.lv_message);
		BlankView = (TextView) mRootView.findViewById(R.id.no_license);

		if(mList!=null)
		{
			// The adapter is created once; on later calls the existing one is just told that mMsg
			// changed.
			if(mAdapter==null)
			{
				mAdapter = new RecentMsgAdapter();
				if(mAdapter!=null)
					mList.setAdapter(mAdapter);
			}else
			{
				mAdapter.notifyDataSetChanged();
			}
		}
		if(mMsg!=null&&mMsg.size()>0)
		{
			if(mList!=null)mList.setVisibility(View.VISIBLE);
			if(BlankView!=null)BlankView.setVisibility(View.GONE);
		}else
		{
			if(mList!=null)mList.setVisibility(View.GONE);
			if(BlankView!=null)BlankView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public String toString()
	{
		return RecentMsgFragment.class.getName();
	}
	/**
	 * Formats epoch milliseconds in the device's default time zone as year-month-day
	 * hours:minutes:seconds.
	 */
	String getTime(long ts)
	{
		Date d = new Date(ts);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTime = "2016-10-18 10:00:00";
		try {
			strTime = sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strTime;
	}
	/**
	 * Records are separated by ";" and fields by two tabs; only records with exactly four fields
	 * (user, nick, content, time) are kept. For example "u1\t\tN\t\tx#1#1\t\t1000" becomes user
	 * u1, time 1000 and an on-device command text.
	 */
	void ParseMessage()
	{
		mMsg.clear();
		if(strRecent!=null&&strRecent.length()>0)
		{
			String s[] = strRecent.split(";");
			if(s!=null&&s.length>0)
			{
				for(int i=0;i<s.length;i++)
				{
					String tmp[] = s[i].split("\t\t");
					if(tmp!=null&&tmp.length==4)
					{
						RecentMsgItem item = new RecentMsgItem();
						item.user = tmp[0];
						item.nick = tmp[1];
						item.content = tmp[2];
						item.time = Long.parseLong(tmp[3]);
						item.Command = ParseCommand(tmp[2]);
						// While notShow_login is true, items whose command text equals the login
						// or logout string are dropped.
						if(!notShow_login||(!(item.Command.equals(getString(R.string.btn_login))
								||item.Command.equals(getString(R.string.logout)))))
							mMsg.add(item);
					}
				}
			}
		}		
	}
	
	/**
	 * Splits on "#" and ignores the first field; the second field picks the message kind. For
	 * example "x#1#0" gives off plus device_title, and "x#11#25" gives temperature_alert followed
	 * by "25℃". Unmatched inputs return an empty string.
	 */
	String ParseCommand(String command)
	{
		String text = "";
		if(command!=null)
		{
			String s[] = command.split("#");
			if(s!=null)
			{
				if(s.length>=3)
				{
					if(s[1].equals("0"))
					{
						if(s[2].equals("1"))
							text = getString(R.string.btn_login);
						else
							text = getString(R.string.logout);
					}else if(s[1].equals("1"))
					{
						if(s[2].equals("1"))
						{
							text = getString(R.string.on)+getString(R.string.device_title);
						}else
						{
							text = getString(R.string.off)+getString(R.string.device_title);
						}
					}else
					if(s[1].equals("2")&&s.length>=4)
					{
						if(s[2].equals("1"))
						{
							if(s[3].equals("1"))  //开关
							{
								text = getString(R.string.on)+getString(R.string.device_title);
							}else
							{
								text = getString(R.string.off)+getString(R.string.device_title);
							}
						}else if(s[2].equals("2"))
						{
							if(s[3].equals("1"))
							{
								text = getString(R.string.warning)+ getString(R.string.upper);
							}else
							{
								text = getString(R.string.warning)+ getString(R.string.lower);
							}
						}
					}else
					{
						// Kinds "11" and "12" reach here only when the second field is not 0, 1 or
						// 2.
						if(s[1].equals("11")&&s.length>=3)  //温度
						{
							text = getString(R.string.temperature_alert)+s[2]+"℃";
						}else
						if(s[1].equals("12")&&s.length>=3)
						{
							text = getString(R.string.sensor_alarm);
						}
					}
				}
			}
		}
		return text;
	}
	class RecentMsgItem
    {
    	String user;
    	String nick;
    	String content;
    	String Command;
    	long   time;    	
    }
	/**
	 * Reads the outer fragment's mMsg and mInflater rather than holding its own copy.
	 */
	class RecentMsgAdapter extends BaseAdapter
    {
       @Override
       public int getCount() {
    	   if(mMsg==null)
    	   {
    		   return 0;
    	   }
            return mMsg.size();
       }

       @Override
       public Object getItem(int err) {
           if(mMsg!=null&&err>=0&&err<mMsg.size())
               return mMsg.get(err);
           else
               return null;
       }

       @Override
       public long getItemId(int position) {
           return position;
       }

       @Override
       public View getView(int err, View convertView, ViewGroup parent) {
    	   if(err<0||mMsg==null||err>=mMsg.size())
    		   return null;
    	   RecentMsgItem item = mMsg.get(err);
    	   // self is false when the message was sent by the current account
    	   boolean self = true;
    	   boolean server = false;
    	   // Only an exact match with the current account flips self, which selects the right-hand
    	   // layout, the label "我" and the default avatar.
    	   if(item!=null&&item.Command!=null&&item.user!=null&&item.user.equals(mStrAccount))
    	   {    		   
    		   self = false;
    	   }
    	   // An empty user string marks a device message, shown on the left with the logo avatar
    	   // and the label "设备".
    	   if(item!=null&&item.user!=null&&item.user.length()==0)server=true;
    	   // Each call inflates a fresh row and does not reuse convertView.
    	   if((mInflater!=null&&self!=false)||server)
    	   {
    		   convertView = mInflater.inflate(R.layout.msg_item_left, null);
    	   }else
    	   if(mInflater!=null&&self==false)
    	   {
    		   convertView = mInflater.inflate(R.layout.msg_item_right, null);
    	   }
    	   CircleImageView avatar = (CircleImageView)convertView.findViewById(R.id.avatar);

    	   if(avatar!=null)
    	   {
    		   if(!self)
    			   avatar.setImageResource(R.drawable.default230);
    		   else if(server)
    		   {
    			   avatar.setImageResource(R.drawable.ic_logo);
    		   }else
    		   {
    			   avatar.setImageResource(R.drawable.default230);
    		   }   			   
    	   }
    	   TextView name = (TextView)convertView.findViewById(R.id.nickname);
    	   if(name!=null)
    	   {
    		   if(!self)
    			   name.setText("我");
    		   else if(server)
    		   {
    			   name.setText("设备");
    		   }else
    		   {
    			   name.setText(item.user);
    		   }
    	   }
    	   TextView time = (TextView)convertView.findViewById(R.id.time);
    	   if(time!=null)time.setText(getTime(item.time));
    	   TextView msg = (TextView)convertView.findViewById(R.id.msg_title);
    	   if(msg!=null)msg.setText(item.Command);    	   
           return convertView;
       }
    }
}
