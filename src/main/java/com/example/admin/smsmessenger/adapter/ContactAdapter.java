/*
 * Backs a RecyclerView of contacts, where each row shows a round first-letter icon, the name and
 * the number, and narrows the rows through a Filter. The full list and the shown list are static,
 * so every adapter instance and its static ViewHolder share whatever the latest constructor passed
 * in. A non-empty query swaps the shown list in publishResults, while an empty query restores the
 * full list and hides WriteMessageFragment.lv_contacts. A row click clears the forward flag, sets
 * the contact-selected flag in Constants and hands the name and trimmed number to the fragment's
 * checkOnclick.
 */
package com.example.admin.smsmessenger.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.example.admin.smsmessenger.R;
import com.example.admin.smsmessenger.constants.Constants;
import com.example.admin.smsmessenger.constants.Holder;
import com.example.admin.smsmessenger.fragments.WriteMessageFragment;
import com.example.admin.smsmessenger.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.FollowerViewHolder> implements Filterable {
    private static final String TAG = ContactAdapter.class.getSimpleName();


    private static List<Holder> contactnameList;

    private static List<Holder> filteredList;

    static WriteMessageFragment messageFragment;
    private Context context;


    public OnItemClickListener onItemClickListener;
    Context mcontext;

    public ContactAdapter(Context context, List<Holder> contactnameList, WriteMessageFragment messageFragment) {
        this.mcontext = context;
        this.messageFragment = messageFragment;
        this.contactnameList = contactnameList;
        // The shown list starts as the same list object as the full list, so until a filter
        // publishes, both fields refer to one list.
        this.filteredList = contactnameList;

    }

    public interface OnItemClickListener {
        void onItemClick(FollowerViewHolder holder, int position);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }


    @Override
    public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new FollowerViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(FollowerViewHolder holder, int position) {

        if (filteredList.size() > 0) {
            Holder follower = filteredList.get(position);
            if (follower != null) {
                // Each name must be non-empty, because charAt(0) supplies the icon letter; for
                // "Anna" the icon shows "A".
                String firstChar = String.valueOf(follower.getName().charAt(0));


                // The round drawable is tinted with the primary color, resolved through mcontext,
                // which is the context given to the constructor.
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(firstChar, ContextCompat.getColor(mcontext, R.color.colorPrimary));

                holder.ivLogo.setImageDrawable(drawable);
                holder.tvUserName.setText(follower.getName());
                holder.tvUserNumber.setText(follower.getContact());
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // IDs are positions in the shown list, so a row's ID changes when filtering removes rows
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Because every position is its own view type, RecyclerView reuses a holder only for the
        // same position.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as zero rows.
        return (null != filteredList ? filteredList.size() : 0);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {


                // The constraint must be non-null, since toString is called on it directly.
                String charString = charSequence.toString();
                // This runs on the filter's worker thread: the shown list changes only in
                // publishResults, and the view is hidden on its own thread.
                List<Holder> results;

                if (charString.isEmpty()) {
                    results = contactnameList;

                    // hide the suggestion list when the query is cleared
                    if (WriteMessageFragment.lv_contacts != null) {
                        WriteMessageFragment.lv_contacts.post(new Runnable() {
                            @Override
                            public void run() {
                                WriteMessageFragment.lv_contacts.setVisibility(View.GONE);
                            }
                        });
                    }


                } else {
                    // Matching is delegated to Util.searchHoldersFilter with the lowercased query;
                    // for example, "Jo" is passed as "jo".
                    results = Util.searchHoldersFilter(contactnameList, charString.toLowerCase());
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires the published list to be an ArrayList, whether it is the full
                // list or a search result. notifyDataSetChanged then rebinds every row, since no
                // diff is computed.
                filteredList = (ArrayList<Holder>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A static nested holder that can still reach filteredList and messageFragment because both
     * are static in the adapter.
     */
    public static class FollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout small_layout_main;
        ImageView ivLogo;
        TextView tvUserName;
        TextView tvUserNumber, tvTime;
        private ContactAdapter parent;

        public FollowerViewHolder(View itemView, ContactAdapter parent) {
            super(itemView);
            this.parent = parent;
            // The whole row is the click target, handled by onClick.
            itemView.setOnClickListener(this);
            small_layout_main = itemView.findViewById(R.id.small_layout_main);

            ivLogo = itemView.findViewById(R.id.smsImage);

            tvUserName = itemView.findViewById(R.id.smsSender);
            tvUserNumber = itemView.findViewById(R.id.smsContent);
            tvTime = itemView.findViewById(R.id.time);

        }

        @Override
        public void onClick(View v) {

            // Both flags are set before checkOnclick runs, so they already hold when the fragment
            // is called.
            Constants.isforwardmessage = false;
            Constants.isContactSelected = true;

            // The position indexes filteredList, so a click while filtered picks from the shown
            // rows, not from the full list.
            String name = filteredList.get(getAdapterPosition()).getName();
            String number = filteredList.get(getAdapterPosition()).getContact();
            // Only the number is trimmed of surrounding whitespace; the name is passed as stored.
            messageFragment.checkOnclick(name, number.trim());
        }
    }
}
