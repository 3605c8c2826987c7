/*
 * Keeps app-level lifecycle state and a default listener that logs start and end events and pauses
 * or resumes the online-time heartbeat. On start it records the tick time and schedules message 19
 * after the handler's interval. On end it cancels that message and subtracts the elapsed time from
 * the interval, so a later start waits only for the remainder.
 */
package app.lifecycle;

import com.base.log.JMData;
import com.base.log.OnlineTimeHandler;
import com.base.util.LogUtil;

public  final  class AppLifecycle {

    public Runnable pendingTask = null;

    public long lastStartTime = 0l;

    public int heartbeatInterval = 600;

    public AppStateListener stateListener = new AppStateListener() {
        @Override
        public void onAppStart() {
            LogUtil.d("XXLOG: onAppStart");
            JMData.onEvent("game_start", null);
            OnlineTimeHandler handler = OnlineTimeHandler.getInstance();
            // onAppEnd measures the elapsed time from this tick, so a start must come before its
            // end.
            handler.lastTickTime = System.currentTimeMillis();
            // message 19 triggers the next heartbeat
            handler.sendEmptyMessageDelayed(19, handler.interval);
            LogUtil.d(OnlineTimeHandler.TAG + "onReStartHeartBeat");
            LogUtil.d(OnlineTimeHandler.TAG + "onReStartHeartBeat--nextTimeHeartSeconds: " + handler.interval);
        }

        @Override
        public void onAppEnd() {
            LogUtil.d("XXLOG: onAppEnd");
            JMData.onEvent("game_end", null);
            OnlineTimeHandler handler = OnlineTimeHandler.getInstance();
            handler.removeMessages(19);
            // keep only the remaining delay for the next heartbeat
            long usedTime = System.currentTimeMillis() - handler.lastTickTime;
            // Example: an interval of 600000 with 200000 elapsed since the tick leaves 400000 for
            // the next start.
            handler.interval -= usedTime;
            LogUtil.d(OnlineTimeHandler.TAG + "onStopHeartBeat");
            LogUtil.d(OnlineTimeHandler.TAG + "useHeartSeconds: " + usedTime);
            LogUtil.d(OnlineTimeHandler.TAG + "nextTimeHeartSeconds: " + handler.interval);
        }
    };

    public interface AppStateListener {

        void onAppStart();

        void onAppEnd();
    }

}
