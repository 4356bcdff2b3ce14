/*
 * Reuses LeixingAdapter's cells for standards, each cell showing the volume with L appended, so 5
 * becomes 5L.
 */
package com.example.ytds_yiti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.example.ytds_yiti.bean.GuigeData;

import java.util.List;

/**
 * 规格网格：每格一个规格（容量加 L），选中的格子换背景
 */
public class GuigeAdapter extends LeixingAdapter {

	public GuigeAdapter(List<GuigeData> list, LayoutInflater inflater,
			Context mContext, GridView gridView, String standard) {
		super(inflater);
		// 容量与传入规格相同的格子开始就是选中的
		for (GuigeData data : list) {
			add(data.getStandard_volume() + "L",
					data.getStandard_volume().equals(standard));
		}
	}
}
