/*
 * Variant of YingYeActivity with a single image slot, uploaded under the inherited field name
 * image to /Api/User/upShipin because parts is not set.
 */
package com.example.ytds_yiti.activity;

import com.example.ytds_yiti.R;

/**
 * 食品流通许可证认证：选择图片并上传，流程同营业执照
 */
public class ShiPinActivity extends YingYeActivity {
	public ShiPinActivity() {
		layout = R.layout.image_shipin;
		id_back = R.id.image_shipin_back;
		id_save = R.id.image_shipin_save;
		id_imgs = new int[] { R.id.image_shipin_img };
		noImage = "请选择食品流通许可证照片";
		path = "/Api/User/upShipin";
		fileName = "shipin";
	}
}
