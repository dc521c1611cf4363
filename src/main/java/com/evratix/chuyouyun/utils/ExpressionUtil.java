package com.evratix.chuyouyun.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.evratix.chuyouyun.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticon codes: a face is written in text as [name], where name is the resource name of its
 * picture (for example [weixiao]).
 */
public class ExpressionUtil {

	/**
	 * All faces, in the order of the emoticon panel (FaceLayout). This is the one list of faces;
	 * a face's name is the resource name of its drawable.
	 */
	public static final int[] FACES = new int[] {
			R.drawable.aoman, R.drawable.baiyan, R.drawable.bishi, R.drawable.bizui, R.drawable.cahan,
			R.drawable.caidao, R.drawable.chajin, R.drawable.cheer, R.drawable.ciya, R.drawable.da,
			R.drawable.dabian, R.drawable.dabing, R.drawable.dajiao, R.drawable.daku, R.drawable.dangao,
			R.drawable.danu, R.drawable.dao, R.drawable.deyi, R.drawable.diaoxie, R.drawable.e,
			R.drawable.fadai, R.drawable.fadou, R.drawable.fan, R.drawable.fanu, R.drawable.feiwen,
			R.drawable.fendou, R.drawable.gangga, R.drawable.geili, R.drawable.gouyin, R.drawable.guzhang,
			R.drawable.haha, R.drawable.haixiu, R.drawable.haqian, R.drawable.hua, R.drawable.huaixiao,
			R.drawable.hufen, R.drawable.huishou, R.drawable.huitou, R.drawable.jidong, R.drawable.jingkong,
			R.drawable.jingya, R.drawable.kafei, R.drawable.keai, R.drawable.kelian, R.drawable.ketou,
			R.drawable.kiss, R.drawable.ku, R.drawable.kuaikule, R.drawable.kulou, R.drawable.kun,
			R.drawable.lanqiu, R.drawable.lenghan, R.drawable.liuhan, R.drawable.liulei, R.drawable.liwu,
			R.drawable.love, R.drawable.ma, R.drawable.meng, R.drawable.no, R.drawable.ok,
			R.drawable.peifu, R.drawable.pijiu, R.drawable.pingpang, R.drawable.pizui, R.drawable.qian,
			R.drawable.qiang, R.drawable.qinqin, R.drawable.qioudale, R.drawable.qiu, R.drawable.quantou,
			R.drawable.ruo, R.drawable.se, R.drawable.shandian, R.drawable.shengli, R.drawable.shenma,
			R.drawable.shuai, R.drawable.shuijiao, R.drawable.taiyang, R.drawable.tiao, R.drawable.tiaopi,
			R.drawable.tiaosheng, R.drawable.tiaowu, R.drawable.touxiao, R.drawable.tu, R.drawable.tuzi,
			R.drawable.wabi, R.drawable.weiqu, R.drawable.weixiao, R.drawable.wen, R.drawable.woshou,
			R.drawable.xia, R.drawable.xianwen, R.drawable.xigua, R.drawable.xinsui, R.drawable.xu,
			R.drawable.yinxian, R.drawable.yongbao, R.drawable.youhengheng, R.drawable.youtaiji, R.drawable.yueliang,
			R.drawable.yun, R.drawable.zaijian, R.drawable.zhadan, R.drawable.zhemo, R.drawable.zhuakuang,
			R.drawable.zhuanquan, R.drawable.zhutou, R.drawable.zuohengheng, R.drawable.zuotaiji, R.drawable.zuqiu };

	/**
	 * Returns text with every [name] matched by regex, up to index end, shown as the picture of
	 * that face. Codes that name no face stay as text.
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex, int end) {
		SpannableString spannableString = new SpannableString(text);
		dealExpression(context, spannableString, Pattern.compile(regex), end);
		return spannableString;
	}

	/**
	 * Sets an ImageSpan over each match of pattern that ends at or before end and names a face.
	 */
	public static void dealExpression(Context context, Spannable text, Pattern pattern, int end) {
		Matcher matcher = pattern.matcher(text);
		while (matcher.find() && matcher.end() <= end) {
			String key = matcher.group();
			int resId = getFaceId(context, key.substring(1, key.length() - 1));  //去掉两边的括号
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * The name of the face at position in FACES.
	 */
	public static String getFaceName(Context context, int position) {
		return context.getResources().getResourceEntryName(FACES[position]);
	}

	/**
	 * The drawable of the face called name, or 0 when there is none.
	 */
	public static int getFaceId(Context context, String name) {
		for (int i = 0; i < FACES.length; i++) {
			if (getFaceName(context, i).equals(name)) {
				return FACES[i];
			}
		}
		return 0;
	}

}
