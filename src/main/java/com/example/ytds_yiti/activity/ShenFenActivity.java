/*
 * Variant of YingYeActivity with two image slots, sent as the fields zheng and fan to
 * /Api/User/upShenfen; save is refused until both are picked.
 */
package com.example.ytds_yiti.activity;

import com.example.ytds_yiti.R;

/**
 * 身份认证：选择身份证正反面图片并上传，流程同营业执照，两张图片都要选
 */
public class ShenFenActivity extends YingYeActivity {
	public ShenFenActivity() {
		layout = R.layout.image_shenfen;
		id_back = R.id.image_shenfen_back;
		id_save = R.id.image_shenfen_save;
		id_imgs = new int[] { R.id.shenfen_zheng, R.id.shenfen_fan };
		parts = new String[] { "zheng", "fan" };
		noImage = "请选择身份证正反面照片";
		path = "/Api/User/upShenfen";
		fileName = "shenfen";
	}
}
