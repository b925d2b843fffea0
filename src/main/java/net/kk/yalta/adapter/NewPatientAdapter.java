/*
 * Lists incoming patient requests with avatar, nickname, sex label, age, address and message, plus
 * a status button. Status 1 with mode 1 turns the button green and reports the patient's id and
 * message to an OnAcceptListener. Status 1 with any other mode shows a gray waiting label, and
 * status 2 shows a gray passed label. Both setData and addData refresh the view, and addData
 * appends to whatever list setData installed.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.NewPatientBean;
import net.kk.yalta.utils.DisplayOptions;

public class NewPatientAdapter extends BaseAdapter {
    /**
     * The list starts empty so addData works before setData. setData then swaps in the caller's
     * list by reference.
     */
    private ArrayList<NewPatientBean.NewPatient> mArrayLists =new ArrayList<NewPatientBean.NewPatient>();
    private OnAcceptListener mListener;

    /**
     * The context is not kept, because getView takes its inflater context from the parent view.
     */
    public NewPatientAdapter(Context context) {

    }

    public void addData(ArrayList<NewPatientBean.NewPatient> arraylists){
        mArrayLists.addAll(arraylists);
        notifyDataSetChanged();
    }
    public void setData(ArrayList<NewPatientBean.NewPatient> arraylists){
        mArrayLists=arraylists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private ImageLoader imageLoader =ImageLoader.getInstance();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_patient,null);
            holder=new ViewHolder();
            holder.ivHead=(ImageView)convertView.findViewById(R.id.civ_head);
            holder.tvName=(TextView)convertView.findViewById(R.id.tv_patient_name);
            holder.tvSex=(TextView)convertView.findViewById(R.id.tv_patient_sex);
            holder.tvAge=(TextView)convertView.findViewById(R.id.tv_patient_age);
            holder.tvLocation=(TextView)convertView.findViewById(R.id.tv_patient_location);
            holder.tvSource=(TextView)convertView.findViewById(R.id.tv_patient_source);
            holder.btn_add_patient=(Button)convertView.findViewById(R.id.btn_add_patient);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        holder.tvName.setText(mArrayLists.get(position).nickname);
        int sexType=mArrayLists.get(position).sextype;
        // Sex code 0, 1 or 2 picks one of three labels, and any other value shows empty text.
        String sex=(sexType==0 ? "保密" : sexType==1 ? "男" : sexType==2 ? "女" : "");
        holder.tvSex.setText(sex);
        holder.tvAge.setText(mArrayLists.get(position).age+"");
        holder.tvLocation.setText(mArrayLists.get(position).address);
        holder.tvSource.setText(mArrayLists.get(position).message);
        imageLoader.displayImage(mArrayLists.get(position).imgurl, holder.ivHead, DisplayOptions.getOption());
        // a recycled row must not keep the accept action of another patient
        holder.btn_add_patient.setOnClickListener(null);
        // Any status other than 1 or 2 leaves the button background and text from the row this
        // view last showed, and only the listener is cleared.
        switch (mArrayLists.get(position).status){
            case 1:
                if(mArrayLists.get(position).mode==1){
                    holder.btn_add_patient.setBackgroundResource(R.drawable.patient_state_green);
                    holder.btn_add_patient.setText("接受");
                    // The click reads the list at the captured position when tapped, so it uses
                    // whatever item sits at that index at that moment.
                    holder.btn_add_patient.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If no listener has been set, the tap does nothing.
                            if ( mListener!=null ){
                                mListener.setAccept(mArrayLists.get(position).id, mArrayLists.get(position).message);
                            }
                        }
                    });
                }else{
                    holder.btn_add_patient.setBackgroundResource(R.drawable.patient_state_gray);
                    holder.btn_add_patient.setText("等待验证");
                }

                break;
            case 2:
                holder.btn_add_patient.setBackgroundResource(R.drawable.patient_state_gray);
                holder.btn_add_patient.setText("已通过");
                break;

        }
        return convertView;
    }
    /**
     * The listener can be set or replaced at any time, because each click reads mListener when it
     * happens rather than at bind time.
     */
    public void setOnAcceptListener(OnAcceptListener listener){
        this.mListener=listener;
    }
    /**
     * The listener receives the id and message of the patient whose accept button was tapped.
     */
    public interface OnAcceptListener{
        void setAccept(long id,String message);
    }

    class ViewHolder{
        private ImageView ivHead;
        private TextView tvName, tvSex, tvAge, tvLocation, tvSource;
        private Button btn_add_patient;
    }
}
