/*
 * Shows discovered remote servers in a ListView and marks which one is connected or being
 * connected. As an Observer, it turns Client server-list changes into updateServerList calls and
 * TCP connection changes into updateConnectServer calls. Both methods write into the inner adapter
 * and call notifyDataSetChanged. The adapter renders each row through a tag-held view holder.
 */
package com.talmefen.tvatv.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.UiThread;
import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

//描述遥控器扫描结果列表的部分控件
@EViewGroup
public class RemoteServerListView extends ListView implements Observer{

    public RemoteServerListView(Context context){
        this(context, null);
    }

    public RemoteServerListView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Both constructors create the adapter here, so updates never find it missing.
        initThis();
    }

    void initThis(){
        adpt = new DeviceAdapter();
        setAdapter(adpt);
    }

    DeviceAdapter adpt;
    /**
     * Applied to a row's title only when that row view is first inflated. Recycled rows keep the
     * color they were built with, so set it before rows appear.
     */
    int textColor = 0xFF000000;

    public void setTextColor(int color){
    	textColor = color;
    }
    
    public int getDataCount(){
    	return adpt != null ? adpt.getCount() : 0;
    }

    public void setData(Collection<Proxy.ServerInfo> list){
    	updateServerList(list);
    }

    public void setSelectedData(String select, String wantSelect){
    	updateConnectServer(select, wantSelect);
    }

	@Override
	public void update(Observable observable, Object data) {		
		// Other observables are ignored. A connection change passes null as wantSelect, which
		// clears any connecting marker.
		if(observable instanceof Client.ServerListChangedObservable){
			Client.ServerListChangedObservable obs = (Client.ServerListChangedObservable)observable;
			updateServerList(obs.getList());
		}
		else if(observable instanceof Client.TcpConnectionChangedObservable){
			Client.TcpConnectionChangedObservable obs = (Client.TcpConnectionChangedObservable)observable;
			updateConnectServer(obs.getTargetIp(), null);
		}
	}
	
	@UiThread
	void updateConnectServer(String selected, String wantSelect){
		if(adpt != null){
			// Row state is kept by IP string, so the marks follow the server even when the list is
			// reordered.
			adpt.selectIp = selected;
			adpt.connectingIp = wantSelect;
			adpt.notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies the collection so later changes to the caller's collection cannot alter the rows on
	 * show; an empty list hides the view.
	 */
	@UiThread
	void updateServerList(Collection<Proxy.ServerInfo> list){
		if(adpt != null){
			ArrayList<Proxy.ServerInfo> ls = new ArrayList<Proxy.ServerInfo>();
			// The list must not be null, because it is iterated directly.
			for(Proxy.ServerInfo one : list){
				ls.add(one);
			}
			adpt.data = ls;
			adpt.notifyDataSetChanged();
			
			if(ls.size() > 0){
				setVisibility(View.VISIBLE);
			}
			else{
				setVisibility(View.INVISIBLE);
			}
		}
	}

    /**
     * Holds the shown servers plus the selected and connecting IPs that decide each row's icons.
     */
    class DeviceAdapter extends BaseAdapter{

        List<Proxy.ServerInfo> data;
        String selectIp = null;
        String connectingIp = null;

        @Override
        public int getCount(){
            return data == null ? 0 : data.size();
        }

        @Override
        public Proxy.ServerInfo getItem(int position){
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position){
            // Returns 0 for every row; item ids are not used to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int pos, View cv, ViewGroup parent){
            Hold hold;
            // Rows are inflated only once and then reused through the Hold kept in the view's tag.
            if(cv == null){
                cv = inflate(getContext(), R.layout.remote_device_item1, null);
                hold = new Hold();
                hold.title = (TextView)cv.findViewById(R.id.txt_title);
                hold.title.setTextColor(textColor);
                hold.linked = (ImageView)cv.findViewById(R.id.ck_linked);
                hold.connecting = (ProgressBar)cv.findViewById(R.id.pp_connecting);
                cv.setTag(hold);
            }
            else{
                hold = (Hold)cv.getTag();
            }

            Proxy.ServerInfo item = this.getItem(pos);
            // The title is set only when a name exists, so a recycled row without a name keeps its
            // previous title.
            if(item != null && item.deviceName != null){
                hold.title.setText(item.deviceName);
            }
            
            //设置连接样式
            if(item.ip.equals(selectIp)){
            	hold.linked.setVisibility(View.VISIBLE);
            	hold.connecting.setVisibility(View.INVISIBLE);
            	connectingIp = null;
            }
            else if(item.ip.equals(connectingIp)){
            	hold.linked.setVisibility(View.INVISIBLE);
            	hold.connecting.setVisibility(View.VISIBLE);
            }
            else{
            	hold.linked.setVisibility(View.INVISIBLE);
            	hold.connecting.setVisibility(View.INVISIBLE);
            }

            return cv;
        }

        class Hold{
            TextView title;
            ImageView linked;
            ProgressBar connecting;
        }
    }
}
