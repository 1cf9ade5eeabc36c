/*
 * Reads the profile stored in MMKV account_cache during initData and binds it to four views. Glide
 * loads the avatar URL, crops it to a circle and uses the same placeholder drawable while loading
 * and on failure.
 */
package com.vellara.ysj.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.tencent.mmkv.MMKV;
import com.vellara.ysj.R;

import base.BaseActivity;

/**
 * Personal data, opened from the personal page: the cached profile (avatar, nickname, id, phone).
 */
public final class PersonalDataActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.personal_data_activity;
    }

    @Override
    public void initView() {
        setTitle("个人资料");
    }

    @Override
    public void initData() {
        MMKV cache = MMKV.mmkvWithID("account_cache");
        ImageView avatar = findViewById(R.id.iv_personal_data_avatar);
        Glide.with(this).load(cache.decodeString("account_user_avatar")).placeholder(R.drawable.avatar_placeholder_ic)
                .error(R.drawable.avatar_placeholder_ic).transform(new CircleCrop()).into(avatar);
        ((TextView) findViewById(R.id.tv_personal_data_name)).setText("昵称：" + cache.decodeString("account_user_nickName"));
        ((TextView) findViewById(R.id.tv_personal_data_id)).setText("ID：" + cache.decodeInt("account_user_id"));
        ((TextView) findViewById(R.id.tv_personal_data_phone)).setText("手机号：" + cache.decodeString("account_user_phone_number"));
    }
}
