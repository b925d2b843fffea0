/*
 * Adapts a list of TaskEntity records into rows showing a title, a month-day date, content text
 * and a helpful count. The list given to the constructor is kept as is, so a caller that adds to
 * that list and then calls notifyDataSetChanged sees the new rows. Every row is built by
 * getTextView, which inflates the row layout only when no recycled view is offered and caches its
 * TextViews in a Holder stored as the view tag.
 */
package net.kk.yalta.activity.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.utils.DateUtil;

/**
 * 医生详情中的解决案例的Adapter
 */
public class DoctorResloveAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TaskEntity> taskEntityList;
    private Context context;

    /**
     * A null list becomes an empty list, so getCount returns 0 instead of failing.
     */
    public DoctorResloveAdapter(Context context, List<TaskEntity> taskEntityList) {
        if (taskEntityList == null) {
            this.taskEntityList = new ArrayList<TaskEntity>();
        } else {
            this.taskEntityList = taskEntityList;
        }
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return taskEntityList.size();
    }

    @Override
    public TaskEntity getItem(int position) {
        return taskEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Every row goes through the text layout path.
       return getTextView(position,convertView,parent);
    }

    private View getTextView(int position, View convertView, ViewGroup parent) {
        Holder holder=null;
        // Inflated without a parent; a recycled convertView already carries its Holder in the tag,
        // so findViewById runs only on first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_getdoctoreslove, null);
            holder=new Holder();
            holder.tvContent=(TextView)convertView.findViewById(R.id.getdoctor_content);
            holder.tvTitle=(TextView)convertView.findViewById(R.id.getdoctor_title);
            holder.tvDate=(TextView)convertView.findViewById(R.id.getdoctor_date);
            holder.tvUsefullNum=(TextView)convertView.findViewById(R.id.getdoctor_number_userful);
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }
        holder.tvTitle.setText(taskEntityList.get(position).getTitle());
        // The date is formatted with the pattern MM-dd, showing month and day only.
        holder.tvDate.setText(DateUtil.toTime(taskEntityList.get(position).getDate(),"MM-dd"));
        TaskEntity taskEntity=taskEntityList.get(position);
        // Content choice: input type 2 shows a placeholder instead of the content, a null content
        // or the literal text "null" shows 暂无, and anything else is shown as is.
        if(taskEntity.getInputType()==2){
            holder.tvContent.setText("  (显示图片)  ");
        }
       else if (taskEntityList.get(position).getInputContent() == null || "null".equals(taskEntityList.get(position).getInputContent())) {
            holder.tvContent.setText("暂无");
        } else {
            holder.tvContent.setText(taskEntityList.get(position).getInputContent());
        }
        // The favorite count is shown followed by the helpful-people label.
        holder.tvUsefullNum.setText(taskEntityList.get(position).getFavoritenum() + "人认为有帮助");
        return convertView;
    }

    private View getImageView(int position, View convertView, ViewGroup parent) {
        HolderImageView holderImageView=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_getdoctoreslove,null);
            holderImageView=new HolderImageView();
            holderImageView.iv=(ImageView)convertView.findViewById(R.id.getdoctor_image);
            holderImageView.tvTitle=(TextView)convertView.findViewById(R.id.getdoctor_title);
            holderImageView.tvDate=(TextView)convertView.findViewById(R.id.getdoctor_date);
            holderImageView.tvUsefullNum=(TextView)convertView.findViewById(R.id.getdoctor_number_userful);
            convertView.setTag(holderImageView);
        }
        else{
            holderImageView=(HolderImageView)convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(taskEntityList.get(position).getInputContent(),holderImageView.iv);
        holderImageView.tvTitle.setText(taskEntityList.get(position).getTitle());
        holderImageView.tvDate.setText(DateUtil.toTime(taskEntityList.get(position).getDate(),"MM-dd"));
        holderImageView.tvUsefullNum.setText(taskEntityList.get(position).getFavoritenum()+"人认为有效");
        return convertView;
    }

    //文字Holder
    private class Holder{
        private TextView tvContent;//简介
        private TextView tvTitle;//标题
        private TextView tvDate;//日期
        private TextView tvUsefullNum;//多少人认为有帮助
    }

    //图片Holder
    private class HolderImageView{
        private ImageView iv;//图片
        private TextView tvTitle;//标题
        private TextView tvDate;//日期
        private TextView tvUsefullNum;//多少人认为有效
    }


}
