/*
 * Shows SolutionData solutions as rows with a question, an answer that can be collapsed or
 * expanded, a department, and praise and thank counts. Expansion state lives in expandedIds, keyed
 * by the solution id that getItemId returns rather than by row position, so it survives scrolling
 * and row recycling. setData keeps the given list, while addData and clear change the current list
 * in place, and each of them notifies the view. The expand control's click handler changes the row
 * directly and then notifies, so getView rebinds every row from expandedIds.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionData;

public class SolutionAdapter extends BaseAdapter {

    /**
     * Starts as an empty list owned here. After setData it is the caller's own list, so later
     * addData and clear calls modify that list.
     */
    private ArrayList<SolutionData.Data.Solution> mData = new ArrayList<>();
    /**
     * Ids of the solutions whose answer is expanded.
     */
    private HashSet<Long> expandedIds = new HashSet<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;

    public SolutionAdapter(Context context){
        mContext = context;
    }

    /**
     * No copy is made, and expandedIds is not reset, so any id that shows up again in the new data
     * keeps its expanded state.
     */
    public void setData(ArrayList<SolutionData.Data.Solution> data){
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<SolutionData.Data.Solution> tm){
        mData.addAll(tm);
        notifyDataSetChanged();
    }

    public void clear(){
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SolutionData.Data.Solution getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the data, not the position, so two solutions with the same id share
        // one expansion state.
        return mData.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated and its child views are looked up only when there is none to recycle;
        // reused rows get them back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_item, null);
            viewHolder.tv_expand_more = (TextView) convertView.findViewById(R.id.tv_expand_more);
            viewHolder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
            viewHolder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
            viewHolder.iv_doctor = (ImageView) convertView.findViewById(R.id.iv_doctor);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            viewHolder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
            viewHolder.tv_zan_num = (TextView) convertView.findViewById(R.id.tv_zan_num);
            viewHolder.tv_thanks_num = (TextView) convertView.findViewById(R.id.tv_thanks_num);
            viewHolder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
            viewHolder.tv_thanks = (TextView) convertView.findViewById(R.id.tv_thanks);
            viewHolder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
            viewHolder.ll_thanks = (LinearLayout) convertView.findViewById(R.id.ll_thanks);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The doctor image and name are hidden on every bind, so no row shows them.
        viewHolder.iv_doctor.setVisibility(View.GONE);
        viewHolder.tv_name.setVisibility(View.GONE);
        viewHolder.tv_question.setText(mData.get(position).description);
        viewHolder.tv_answer.setText(mData.get(position).addremark);
        // The lookup goes by solution id. For example, if solution 42 was expanded at position 0
        // and new data moves it to position 5, the row at position 5 opens expanded.
        if (expandedIds.contains(getItemId(position))) {
            viewHolder.tv_answer.setEllipsize(null);
            viewHolder.tv_answer.setMaxLines(100);
        } else {
            viewHolder.tv_answer.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.tv_answer.setMaxLines(3);
        }

        // A zero praise count hides both the label and its layout, and any other count shows them
        // again, which a recycled row needs after showing a zero-count item. The number text is
        // set in either case, with a fixed suffix after the count.
        if (mData.get(position).praisedata.count == 0){
            viewHolder.tv_zan.setVisibility(View.GONE);
            viewHolder.ll_zan.setVisibility(View.GONE);
        }else {
            viewHolder.tv_zan.setVisibility(View.VISIBLE);
            viewHolder.ll_zan.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_zan_num.setText(mData.get(position).praisedata.count + "个医生");

        viewHolder.tv_dept.setText(mData.get(position).deptname);

        // Same rule as for praise: a zero thank count hides the label and its layout, and a
        // recycled row is made visible again for a nonzero count.
        if (mData.get(position).thankdata.count == 0){
            viewHolder.tv_thanks.setVisibility(View.GONE);
            viewHolder.ll_thanks.setVisibility(View.GONE);
        }else {
            viewHolder.tv_thanks.setVisibility(View.VISIBLE);
            viewHolder.ll_thanks.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_thanks_num.setText(mData.get(position).thankdata.count + "个患者");

        // These are captured per bind. Because setOnClickListener replaces the listener each time,
        // a click sees the holder and id from the latest bind of this row.
        final ViewHolder holder = viewHolder;
        final long id = getItemId(position);
        viewHolder.tv_expand_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed shows at most 3 lines ending in an ellipsis, and expanded lifts the
                // cap to 100 lines. getView applies these settings from expandedIds, so a
                // recycled row shows its own item's state, and a click toggles this row's item.
                if (expandedIds.contains(id)) {
                    holder.tv_answer.setEllipsize(TextUtils.TruncateAt.END);
                    holder.tv_answer.setMaxLines(3);
                    expandedIds.remove(id);
                } else{
                    holder.tv_answer.setEllipsize(null);
                    holder.tv_answer.setMaxLines(100);
                    expandedIds.add(id);
                }
                // Makes the list view call getView again, which re-applies the line settings from
                // expandedIds to every visible row.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the child views found once per inflated row; it is stored in the view tag and read
     * back when the row is recycled.
     */
    private class ViewHolder{
        private ImageView ivZan1,ivZan2,ivZan3;
        private ImageView ivThank1,ivThank2,ivThank3;
        public TextView tv_name;
        private ImageView iv_doctor;
        private LinearLayout ll_zan;
        private LinearLayout ll_thanks;
        public TextView tv_expand_more;
        private TextView tv_question;
        private TextView tv_thanks;
        private TextView tv_zan;
        private TextView tv_zan_num;
        private TextView tv_thanks_num;
        public TextView tv_dept;
        public TextView tv_answer;
    }
}
