/*
 * Lists photos as checkable rows, each with a 180 by 180 thumbnail, its file name and its EXIF
 * time. Items enter only through addPhoto, which decodes the thumbnail and reads the EXIF data
 * through Start right away. Tapping a row's checkbox flips its needAdd flag, and getSelectedPic
 * collects the checked items. clear frees the thumbnails but keeps the items, and getView decodes
 * the thumbnail again for any item left without one.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class TracePhotoAdapter extends BaseAdapter {
    /**
     * One photo row: its path, its check flag, a cached thumbnail, and the EXIF time both as
     * display text and as a number.
     */
    public class TracePhotoItem {
        public String picPath = "";
        public boolean needAdd = false;
        public Bitmap bmp = null;
        public String strTime = "";
        public long time = 0;
    }
    private Context context;
    private selectItemListener listener = null;
    private ArrayList<TracePhotoItem> mItemDatas = new ArrayList<TracePhotoItem>();

    public interface selectItemListener {
        public void selectItemListener(int pos);
    }

    public void setListener(selectItemListener listener) {
        this.listener = listener;
    }

    public TracePhotoAdapter( Context context) {
        this.context = context;
    }

    /**
     * Returns the checked items themselves in list order, not copies, so edits to them show in the
     * adapter. The result is empty when nothing is checked.
     */
    public ArrayList<TracePhotoItem> getSelectedPic() {
        ArrayList<TracePhotoItem> picList = new ArrayList<TracePhotoItem>();
        int size = mItemDatas.size();
        for ( int i = 0; i < size; i++ )
            if ( mItemDatas.get(i).needAdd )
                picList.add( mItemDatas.get(i) );
        return picList;
    }

    /**
     * Recycles and drops each thumbnail, but the items stay in the list, so getCount does not
     * change.
     */
    public void clear() {
        int size = mItemDatas.size();
        for ( int i = 0; i < size; i++ )
            if ( mItemDatas.get(i).bmp != null ) {
                mItemDatas.get(i).bmp.recycle();
                mItemDatas.get(i).bmp = null;
            }
    }
    /**
     * Decodes the thumbnail and reads EXIF at once, on the calling thread; the list view is not
     * notified here.
     */
    public void addPhoto( String picName ) {
        TracePhotoItem item= new TracePhotoItem();
        item.picPath = picName;
        item.bmp = showPic(picName);
        item.strTime = Start.getExifDatetime( picName );
        item.time = Start.getExifDatelongtime(picName);
        mItemDatas.add(item);
    }

    @Override
    public int getCount() {
        return mItemDatas != null ? mItemDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItemDatas != null ? mItemDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = android.view.View.inflate(context, R.layout.adapter_tracephotolist_item, null);
            holder = new ViewHolder();

            // 通过findViewById()实例化组件变量
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.item_check);
            holder.tvName1 = (TextView) convertView.findViewById(R.id.item_name);
            holder.tvName2 = (TextView) convertView.findViewById(R.id.item_addpend1);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.item_tracepic);

            // 为View设置一个Holder属性，以便重用
            convertView.setTag(holder);
        } else {
            // 获取holder属性
            holder = (ViewHolder) convertView.getTag();
        }

        // convertView为获取到得view对象，getTag是获取view对象与之关联的标签，
        // setTag是为某个view对象设置标签。
        if ( mItemDatas.get(position).needAdd )
            holder.ivCheck.setBackgroundResource(R.drawable.footprint_checkbox_d);
        else
            holder.ivCheck.setBackgroundResource(R.drawable.footprint_checkbox_u);

        // Rebinds the listener on every bind so it targets the current position; fast double
        // clicks are ignored.
        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    onSelectedThis(position);
                }
            }
        });

        // Shows only the part after the last "/", so "dir/a.jpg" becomes "a.jpg". A path with no
        // slash is shown whole.
        String name = mItemDatas.get(position).picPath;
        int n = name.lastIndexOf("/");
        if ( n >= 0 )
            name = name.substring(n+1);

        holder.tvName1.setText(name);
        holder.tvName2.setText(mItemDatas.get(position).strTime);
        holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Decodes again any thumbnail that clear released, so rows still draw after clear.
        if ( mItemDatas.get(position).bmp == null )
            mItemDatas.get(position).bmp =  showPic( mItemDatas.get(position).picPath );
        holder.ivPic.setImageBitmap(mItemDatas.get(position).bmp);

        return convertView;
    }

    public void onSelectedThis(int pos) {
        int size = this.getCount();
        if ( pos >= 0 && pos < size ) {
            mItemDatas.get(pos).needAdd = !mItemDatas.get(pos).needAdd;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Decodes the file subsampled by 12 to keep memory low, then center-crops it to 180 by 180
     * with ThumbnailUtils. When the EXIF angle from Start is positive, the result is rotated by
     * that angle.
     */
    Bitmap showPic(String picPath)
    {
        int degree = Start.getExifOrientation(picPath);
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inSampleSize = 12;
        opts.inJustDecodeBounds=false;
        final int thumbW = 180;
        final int thumbH = 180;
        Bitmap bmp=BitmapFactory.decodeFile(picPath,opts);

        Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bmp, thumbW, thumbH);
        // For a positive angle the subsampled decode is recycled and the rotated thumbnail is
        // returned instead of the cropped one.
        if (degree > 0) {    // 需要旋转
            bmp.recycle();
            bmp = Start.rotateBitmap(newBitmap, degree);
            newBitmap = bmp;
        }

        return newBitmap;
    }
    static class ViewHolder {
        ImageView ivCheck;
        TextView tvName1;
        TextView tvName2;
        ImageView ivPic;
    }

}
