package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import co.lorrefen.study.trend1.framework.Constant;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;

/**
 * The launcher: after Constant.splashScreenWaitingTime opens the dashboard (asking it to verify the
 * device) when the user is logged in, otherwise the login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back, or recreated on rotation, during the wait: open nothing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Intent intent;
                if (AppManager.getInstance(context).getLoginStatus()) {
                    intent = new Intent(context, DashboardActivity.class);
                    intent.putExtra("isFromLogin", true);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, Constant.splashScreenWaitingTime);
    }
}
