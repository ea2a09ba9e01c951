/*
 * Hosts a four-tab bottom bar that swaps fragments in a single container, hiding every existing
 * one and then showing or adding the chosen one. init inflates the layout, fillView finds the tab
 * views, setListener wires them, and loadData recovers restored fragments by their tags "0" to "3"
 * and selects the home tab. The tag field records the visible tab and drives the back key: back on
 * any other tab returns home, while on home it starts a two-second double-press exit. Callers that
 * relaunch this activity can pick a tab through an int extra named "tag".
 */
package cn.zenteria.mobile.isopen.activity.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.fragment.HomeFragment;
import cn.zenteria.mobile.isopen.activity.fragment.IntegralMallFragment;
import cn.zenteria.mobile.isopen.activity.fragment.MemberCenterFragment;
import cn.zenteria.mobile.isopen.activity.fragment.MoreFragment;
import cn.zenteria.mobile.isopen.activity.qrcode.ScanActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;
import cn.zenteria.mobile.isopen.utils.BtnClickUtils;

public class HomeTabActivity extends SampleBaseActivity {
    /**
     * Message code posted with a delay to end the double-back exit window.
     */
    public static final int APPEXIT = -1;
    private FragmentManager fragmentManager;
    private ImageView ivHome, ivIntegralMall, ivMore, ivMember;
    private HomeFragment mHomeFragment;
    private IntegralMallFragment mIntegralMallFragment;
    private MoreFragment mMoreFragment;
    private MemberCenterFragment mMemberCenterFragment;
    /**
     * True from the first back press on the home tab until the delayed APPEXIT message clears it.
     */
    private boolean isAppExit;
    /**
     * Index of the visible tab as a string, equal to the fragment tag that setTabSelection uses;
     * onKeyDown reads it to decide where back goes.
     */
    private String tag = "0";
    private TextView tvHome, tvMore, tvIntegralMall, tvMember;

    /**
     * Only APPEXIT does anything here: it clears isAppExit, so a back press after the window has
     * passed starts the exit sequence over.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case APPEXIT:
                    isAppExit = false;
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void init() {
        setContentView(R.layout.activity_home_tab_new);
    }

    @Override
    protected void fillView() {
        super.fillView();
        // These views are styled by clearSelection and setTabSelection, so they must be found
        // before any tab is selected.
        ivHome = (ImageView) findViewById(R.id.bottom_home_iv);
        ivMore = (ImageView) findViewById(R.id.bottom_more_iv);
        ivIntegralMall = (ImageView) findViewById(R.id.bottom_integral_mall_iv);
        ivMember = (ImageView) findViewById(R.id.bottom_member_iv);
        tvHome = (TextView) findViewById(R.id.bottom_home_tv);
        tvMore = (TextView) findViewById(R.id.bottom_more_tv);
        tvIntegralMall = (TextView) findViewById(R.id.bottom_integral_mall_tv);
        tvMember = (TextView) findViewById(R.id.bottom_member_tv);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each tab's layout, icon and label all call onClick, so a tap anywhere on a tab selects
        // it.
        findViewById(R.id.bottom_home_layout).setOnClickListener(this);
        findViewById(R.id.bottom_integral_mall_layout).setOnClickListener(this);
        findViewById(R.id.bottom_member_layout).setOnClickListener(this);
        findViewById(R.id.bottom_more_layout).setOnClickListener(this);

        findViewById(R.id.bottom_home_iv).setOnClickListener(this);
        findViewById(R.id.bottom_more_iv).setOnClickListener(this);
        findViewById(R.id.bottom_integral_mall_iv).setOnClickListener(this);
        findViewById(R.id.bottom_member_iv).setOnClickListener(this);

        findViewById(R.id.bottom_home_tv).setOnClickListener(this);
        findViewById(R.id.bottom_more_tv).setOnClickListener(this);
        findViewById(R.id.bottom_integral_mall_tv).setOnClickListener(this);
        findViewById(R.id.bottom_member_tv).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        setTitleBarStates5();
        // setTabSelection begins its transactions on this manager, so it must be set before the
        // first selection.
        fragmentManager = getSupportFragmentManager();
        // 界面重建时取回系统恢复的Fragment
        mHomeFragment = (HomeFragment) fragmentManager.findFragmentByTag("0");
        mIntegralMallFragment = (IntegralMallFragment) fragmentManager.findFragmentByTag("1");
        mMemberCenterFragment = (MemberCenterFragment) fragmentManager.findFragmentByTag("2");
        mMoreFragment = (MoreFragment) fragmentManager.findFragmentByTag("3");
        // If fragments were restored, hideFragments hides all of them first, so only home ends up
        // visible.
        setTabSelection(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the scan button uses this intent.
        Intent intent = new Intent();
        getMemberLogin();
        switch (v.getId()) {
            case R.id.bottom_member_layout:
            case R.id.bottom_member_iv:
            case R.id.bottom_member_tv:
                setTabSelection(2);
                break;
            case R.id.bottom_more_layout:
            case R.id.bottom_more_iv:
            case R.id.bottom_more_tv:
                setTabSelection(3);
                break;
            case R.id.bottom_home_layout:
            case R.id.bottom_home_iv:
            case R.id.bottom_home_tv:
                setTabSelection(0);
                break;
            case R.id.bottom_integral_mall_layout:
            case R.id.bottom_integral_mall_iv:
            case R.id.bottom_integral_mall_tv:
                setTabSelection(1);
                break;
            // The fast-double-click guard stops rapid taps from opening ScanActivity twice.
            case R.id.titlebar_right_im:
                if (!BtnClickUtils.isFastDoubleClick()) {
                    intent.setClass(this, ScanActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and returns true; only other keys reach the base
        // class.
        boolean isBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tag.equals("2") || tag.equals("1") || tag.equals("3")) {
                setTabSelection(0);
            } else if (tag.equals("0")) {
                appExit();
            }
            isBack = true;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    /**
     * 双击退出程序
     */
    public void appExit() {
        // First press shows a toast and schedules APPEXIT after 2000 ms; a second press before
        // that message arrives exits. For example, presses at 0 ms and 1500 ms exit, while presses
        // at 0 ms and 2500 ms just show the toast twice.
        if (!isAppExit) {
            isAppExit = true;
            showMessageToast(R.string.app_exit);
            handler.sendEmptyMessageDelayed(APPEXIT, 2000);
        } else {
            System.exit(0);
        }
    }

    /**
     * Resets all tab styles, hides every created fragment, then styles the chosen tab and adds or
     * shows its fragment, all in one commit. An index outside 0 to 3 leaves every tab unselected
     * and every fragment hidden, and tag keeps its old value.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                tag = "0";
                // The home tab uses title-bar state 5 and sets no title; the other three tabs use
                // state 4 with their own title.
                setTitleBarStates5();
                ivHome.setBackgroundResource(R.drawable.tab_home_iv_selelcted);
                tvHome.setTextColor(getResources().getColor(R.color.main_color));
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    // Adding under tag "0" lets loadData find this fragment again after the
                    // activity is recreated.
                    transaction.add(R.id.home_fl, mHomeFragment, "0");
                } else {
                    transaction.show(mHomeFragment);
                }
                break;
            case 1:
                tag = "1";
                setTitleBarStates4();
                setTitle(getString(R.string.integralmall));
                ivIntegralMall.setBackgroundResource(R.drawable.tab_integral_mallhome_iv_selelcted);
                tvIntegralMall.setTextColor(getResources().getColor(R.color.main_color));
                if (mIntegralMallFragment == null) {
                    mIntegralMallFragment = new IntegralMallFragment();
                    transaction.add(R.id.home_fl, mIntegralMallFragment, "1");
                } else {
                    transaction.show(mIntegralMallFragment);
                }
                break;
            case 2:
                tag = "2";
                setTitleBarStates4();
                setTitle(getString(R.string.my_isopen));
                ivMember.setBackgroundResource(R.drawable.tab_member_iv_selelcted);
                tvMember.setTextColor(getResources().getColor(R.color.main_color));
                if (mMemberCenterFragment == null) {
                    mMemberCenterFragment = new MemberCenterFragment();
                    transaction.add(R.id.home_fl, mMemberCenterFragment, "2");
                } else {
                    transaction.show(mMemberCenterFragment);
                }
                break;
            case 3:
                tag = "3";
                setTitleBarStates4();
                setTitle(getString(R.string.more1));
                ivMore.setBackgroundResource(R.drawable.tab_more_iv_selelcted);
                tvMore.setTextColor(getResources().getColor(R.color.main_color));
                if (mMoreFragment == null) {
                    mMoreFragment = new MoreFragment();
                    transaction.add(R.id.home_fl, mMoreFragment, "3");
                } else {
                    transaction.show(mMoreFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Puts every tab back to its unselected drawable and grey text before one tab is highlighted.
     */
    private void clearSelection() {
        ivHome.setBackgroundResource(R.drawable.tab_home_iv_unselelct);
        ivIntegralMall.setBackgroundResource(R.drawable.tab_integral_mallhome_iv_unselelct);
        ivMore.setBackgroundResource(R.drawable.tab_more_iv_unselelct);
        ivMember.setBackgroundResource(R.drawable.tab_member_iv_unselelct);
        tvHome.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        tvMore.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        tvIntegralMall.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        tvMember.setTextColor(getResources().getColor(R.color.color_8c8c8c));
    }

    /**
     * Only fragments already created are hidden; one never selected has nothing in the manager to
     * hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment);
        }
        if (mMemberCenterFragment != null) {
            transaction.hide(mMemberCenterFragment);
        }
        if (mIntegralMallFragment != null) {
            transaction.hide(mIntegralMallFragment);
        }
        if (mMoreFragment != null) {
            transaction.hide(mMoreFragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This local shadows the tag field. A missing extra gives -1, which matches no case, so
        // the current tab stays as it is.
        int tag = intent.getIntExtra("tag", -1);
        switch (tag) {
            case 0:
                setTabSelection(0);
                break;
            case 1:
                setTabSelection(1);
                break;
            case 2:
                setTabSelection(2);
                break;
            case 3:
                setTabSelection(3);
                break;
        }
    }
}
