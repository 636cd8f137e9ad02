package com.mirefen.oa;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mirefen.adapter.MainFragmentpagerAdapter;
import com.mirefen.bean.Message;
import com.mirefen.fragment.ActivityFragment;
import com.mirefen.fragment.HomeFragment;
import com.mirefen.fragment.MessageFragment;
import com.mirefen.fragment.MyFragment;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.ui.MsgDrafitingListener;
import com.mirefen.ui.MsgDrafitingView;
import com.mirefen.ui.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseAppCompatActivity implements MessageFragment.CallBackValue {

    private ViewPager vpMain;
    private BottomNavigationView navigation;
    private TextView count;
    private MessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragments();
    }

    @Override
    protected boolean isShowBacking(){
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private void initFragments() {

        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.actionBarSize,typedValue,true);
        // strip the three-letter unit suffix (e.g. "dip") to get the numeric value
        String str_barHeight  = typedValue.coerceToString().toString().substring(0,typedValue.coerceToString().toString().length()-3);
        float barHeight = Float.parseFloat(str_barHeight);

        vpMain = findViewById(R.id.vp_main);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(vpMain.getLayoutParams());
        lp.topMargin = Utils.dpToPx(this,barHeight);
        vpMain.setLayoutParams(lp);
        vpMain.setOffscreenPageLimit(3);
        getToolbarTitle().setText(R.string.title_home);
        getSubTitle().setText("");

        HomeFragment homeFragment = new HomeFragment();
        ActivityFragment activityFragment = new ActivityFragment();
        messageFragment = new MessageFragment();
        MyFragment myFragment = new MyFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(activityFragment);
        fragments.add(messageFragment);
        fragments.add(myFragment);
        vpMain.addOnPageChangeListener(mOnPageChangeListener);
        MainFragmentpagerAdapter adapter = new MainFragmentpagerAdapter(getSupportFragmentManager(),fragments);
        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(0);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        View tab = menuView.getChildAt(2);
        BottomNavigationItemView itemView = (BottomNavigationItemView) tab;
        View badge = LayoutInflater.from(this).inflate(R.layout.corner_mark, menuView, false);
        itemView.addView(badge);
        count = badge.findViewById(R.id.mark);
        count.setVisibility(View.GONE);
    }

    @Override
    public void sendMessageValue(String msg) {
        if ("0".equals(msg) || msg.isEmpty()){
            count.setVisibility(View.GONE);
        } else{
            count.setText(msg);
            count.setVisibility(View.VISIBLE);
        }
        MsgDrafitingView.attach(count,new MsgDrafitingListener.BubbleDisappearListener() {
            @Override
            public void dismiss(View view) {
                getToolbarTitle().setText(R.string.title_message);
                vpMain.setCurrentItem(2);
                List<Message> messageList = messageFragment.getList();
                String[] datas = new String[0];
                int m = 0;
                for(Message mes:messageList){
                    if ("0".equals(mes.getRead_flag())){
                        mes.setRead_flag("1");
                        datas = Arrays.copyOf(datas,datas.length+1);
                        datas[m] = mes.getMessage_id();
                        m++;
                    }
                }
                messageFragment.setList(messageList,datas);
            }
        });
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Selecting the item runs its listener, which also sets the toolbar title.
            navigation.setSelectedItemId(navigation.getMenu().getItem(position).getItemId());
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()){
                case R.id.navigation_home:
                    getToolbarTitle().setText(R.string.title_home);
                    vpMain.setCurrentItem(0);
                    return true;
                case R.id.navigation_activity:
                    getToolbarTitle().setText(R.string.title_activity);
                    vpMain.setCurrentItem(1);
                    return true;
                case R.id.navigation_message:
                    getToolbarTitle().setText(R.string.title_message);
                    vpMain.setCurrentItem(2);
                    return true;
                case R.id.navigation_my:
                    getToolbarTitle().setText(R.string.title_my);
                    vpMain.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            exit();
        }
        return false;
    }
    public boolean isExit = false;
    private void exit(){
        if (!isExit){
            isExit = true;
            Toast.makeText(MainActivity.this, "再按一次退出APP",Toast.LENGTH_SHORT).show();
            ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(2);
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2, TimeUnit.SECONDS);
            // The scheduled reset still runs; the pool's thread ends after it.
            executorService.shutdown();
        }else{
            removeActivity();
            removeALLActivity();
        }
    }
}
