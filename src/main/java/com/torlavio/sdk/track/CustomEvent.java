/*
 * Queues custom tracking events and posts them one at a time to the server's custom-event
 * endpoint. report checks the name and appends an EventDto to list. Only when list was empty does
 * it start the handler chain. The chain's runnable sends the head through reportDto, which drops
 * it and reschedules itself a second later while entries remain.
 */
package com.torlavio.sdk.track;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自定义事件上报
 */
public class CustomEvent {

    private final String TAG = "MARSDK-CustomEvent";
    /**
     * The queue shared by report and the runnable. The head stays in it until its request is
     * issued, so a non-empty list means a send chain is already scheduled.
     */
    private CopyOnWriteArrayList<EventDto>list=new CopyOnWriteArrayList<>();
    public CustomEvent(Activity activity) {

    }

    public void report(String domain,String trackDeviceId,String channelId,String name,String event,String trackToken){
        if (TextUtils.isEmpty(name)){
            Log.d(TAG,"event name is null ,report fail");
            return;
        }
        // Names without the track_event_ prefix are dropped, with only a log line.
        if (!name.startsWith("track_event_")){
            Log.d(TAG,"event name illegal, report fail");
            return;
        }
        EventDto eventDto=new EventDto(domain,trackDeviceId,channelId,name,event,trackToken);
        // For three quick reports, the first is sent after 10 ms and the next two at 1 s
        // intervals.
        if (list.size()==0){
            list.add(eventDto);
            handler.postDelayed(runnable,10);
        }else{
            list.add(eventDto);
        }

    }
    /**
     * Built with no arguments, so it binds to the Looper of the thread that constructs this
     * object, and the runnable runs there.
     */
    Handler handler=new Handler();
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (list.size()>0){
                EventDto eventDto=list.get(0);
                reportDto(eventDto);
            }
        }
    };
    private void reportDto(EventDto eventDto) {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", eventDto.channelId);
        params.put("customEvent", eventDto.name);
        params.put("extraJsonParam", eventDto.event);
        params.put("trackDeviceId", eventDto.trackDeviceId);

        MARHttp.postRequest(eventDto.domain + "/track/mobile/customevent/customEvent", eventDto.trackToken,params, new HttpListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG,"report res:"+s);
            }

            @Override
            public void onFail() {
                Log.d(TAG,"report fail");
            }
        });
        // The head is removed as soon as its request is issued, whatever the outcome, so a failed
        // event is not sent again.
        list.remove(0);
        if (list.size()>0){
            handler.postDelayed(runnable,1000);
        }
    }

    public class EventDto{
        private String domain;
        private String trackDeviceId;
        private String channelId;
        private String name;
        private String event;
        private String trackToken;

        public EventDto(String domain, String trackDeviceId, String channelId, String name, String event, String trackToken) {
            this.domain = domain;
            this.trackDeviceId = trackDeviceId;
            this.channelId = channelId;
            this.name = name;
            this.event = event;
            this.trackToken = trackToken;
        }

    }
}
