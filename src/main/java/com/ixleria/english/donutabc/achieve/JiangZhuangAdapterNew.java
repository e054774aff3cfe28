/*
 * Fills a RecyclerView with one image per entry of
 * AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS, picking from the _S array when the matching
 * achievementGetState flag is true and from the _G array otherwise. Each bind also overlays a head
 * image, sized and placed as fractions of the item width dimension. That head shows the supplied
 * drawable only when logged in and a drawable exists, and a default picture otherwise. The
 * position array sets the item count, so achievementGetState and both image arrays must have at
 * least that many entries. A static helper, toProgressBitmap, returns a copy of a bitmap that
 * keeps only its top fraction.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

import java.util.List;

 class JiangZhuangAdapterNew extends RecyclerView.Adapter<JiangZhuangAdapterNew.ViewHolder> {
    private Activity activity;
    private BitmapDrawable bitmapDrawable;
    private boolean isLogin;
   private Context context;
    private List<Boolean> achievementGetState;

    private JiangZhuangAdapterNew(){
    }
    /**
     * Stores the arguments as given; the list is read on every bind, and isLogin with
     * bitmapDrawable decides which head picture is shown.
     */
    public JiangZhuangAdapterNew(Activity activity, Context context, BitmapDrawable bitmapDrawable,boolean isLogin, List<Boolean> achievementGetState){
        this.activity=activity;
        this.isLogin=isLogin;
        this.context=context;
        this.achievementGetState=achievementGetState;
        this.bitmapDrawable=bitmapDrawable;
    }
   public  class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout achievement_new_jiangzhuang_item_rl;

       ImageView achievement_new_jiangzhuang_item_jiangzhuang;

       /**
        * Not set in onCreateViewHolder; holds the head view added by the latest bind, or null
        * before the first bind.
        */
       ImageView achievement_new_jiangzhuang_item_head;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.achievement_new_jiangzhuang_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.achievement_new_jiangzhuang_item_rl= (RelativeLayout) view.findViewById(R.id.achievement_new_jiangzhuang_item_rl);
        viewHolder.achievement_new_jiangzhuang_item_jiangzhuang= (ImageView) view.findViewById(R.id.achievement_new_jiangzhuang_item_jiangzhuang);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A new head ImageView is created and added on every bind, replacing the head added by
        // the holder's previous bind.
        ImageView achievement_new_jiangzhuang_item_head=new ImageView(activity);

        // Being logged out, or logged in without a drawable, both fall back to the default child
        // picture.
        if(!isLogin){
            achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
        }else {
            if (bitmapDrawable == null) {
                achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
            } else {
                achievement_new_jiangzhuang_item_head.setBackground(bitmapDrawable);
            }
        }
        // Index position must exist in the state list and in both image arrays, otherwise get or
        // the array access throws.
        if(achievementGetState.get(position)){
            holder.achievement_new_jiangzhuang_item_jiangzhuang.setImageResource(AchievementConstant_new.Achievement_new_JIANGZHUANG_S[position]);
        }else {
            holder.achievement_new_jiangzhuang_item_jiangzhuang.setImageResource(AchievementConstant_new.Achievement_new_JIANGZHUANG_G[position]);
        }
        Resources r = activity.getResources();
        TypedValue tmpVal = new TypedValue();
        r.getValue(R.dimen.achievement_new_lv1_item_w, tmpVal, true);
        float lvitemW = activity.getResources().getDimension(R.dimen.achievement_new_lv1_item_w);
        // The head is square, with side = item width * 240/1526; for an item width of 763 px that
        // is (int)120.0 = 120 px.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int)(lvitemW*(240.0f / 1526.0f)),(int)(lvitemW*(240.0f / 1526.0f)));
        // Margins are the entry's percentages times the item width, so 0.1 with a 763 px width
        // gives a left margin of (int)76.3 = 76.
        layoutParam.leftMargin =(int)( AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position].getPercent_left()*lvitemW); //定位信息列表
        layoutParam.bottomMargin = (int)(AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position].getPercent_bottom()*lvitemW);
        // Anchoring to the parent's left and bottom makes the margins offsets from the item's
        // bottom-left corner.
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        achievement_new_jiangzhuang_item_head.setLayoutParams(layoutParam);
        // On a holder's first bind the field is still null, so nothing is removed.
        if (holder.achievement_new_jiangzhuang_item_head != null) {
            holder.achievement_new_jiangzhuang_item_rl.removeView(holder.achievement_new_jiangzhuang_item_head);
        }
        holder.achievement_new_jiangzhuang_item_head = achievement_new_jiangzhuang_item_head;
        holder.achievement_new_jiangzhuang_item_rl.addView(achievement_new_jiangzhuang_item_head);
        // The listener is attached only if one was set before this bind; rows already bound get
        // none until they are bound again, and the position reported is the one captured at bind
        // time.
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v)
                {

                    VdsAgent.onClick(this,v);
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the position array, not from achievementGetState.
        return AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS.length;
    }
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }

    /**
     * 裁剪图片
     * @param bitmap
     * @param progress
     * @return
     */
    public static Bitmap toProgressBitmap(Bitmap bitmap, float progress) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float src_left = 0;
        float src_top  = 0;

        float src_right  = bitmapWidth;
        float src_bottom = bitmapHeight;
        // Only the top progress share of rows is copied: a 200 px high bitmap at 0.25 gives a
        // source and destination bottom of 50, while the output stays 200 px high.
        src_bottom = progress*src_bottom;

        float dst_left = 0;
        float dst_top  = 0;
        float dst_right  = bitmapWidth;
        float dst_bottom = bitmapHeight;
        dst_bottom = progress*dst_bottom;
        // The output has the source's full size, so rows below dst_bottom stay transparent; a
        // progress of 0 gives an empty rectangle and a fully transparent result.
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int)src_left, (int)src_top, (int)src_right, (int)src_bottom);
        Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);

        RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        // An opaque white rectangle acts as a mask over the area to keep.
        canvas.drawRect(rectF, paint);
        // SRC_IN keeps bitmap pixels only where the mask was drawn; since src and dst are the same
        // rectangle, the copy is not scaled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
