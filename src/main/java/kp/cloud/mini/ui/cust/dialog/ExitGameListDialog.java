/*
 * Shows a dialog that offers to leave the current game and can list other games to switch to
 * instead. A caller passes a JSON array to showExitGameListDialog, which parses the entries into
 * Info records and shows the dialog. Showing runs onCreate, which builds the views, and then
 * onStart, whose setData either shows only the text layout or fills a grid of one to three
 * columns. Tapping a tile dismisses the dialog and asks the game operator to change to that
 * package, and the exit button dismisses it and asks the operator to exit. destory dismisses the
 * dialog and releases the activity, the list and the operator.
 */
package kp.cloud.mini.ui.cust.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renranex.xsupport.widget.XGridLayoutManager;
import com.renranex.xsupport.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.utils.DensityUtil;

import renranex.mini.ui.operator.IGameOperator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitGameListDialog extends Dialog {
    private Activity mActivity;
    /**
     * Stays null until showExitGameListDialog gets a non-empty array; a later call with a null or
     * empty array keeps the previous list, and a null or empty list makes setData show the text
     * layout.
     */
    private List<Info> mExitGameList = null;
    private XRecyclerView recyclerView;
    private ViewGroup titleLayout;
    private ViewGroup textLayout;
    /**
     * Target of the exitGame and changeGame calls; each use checks for null, so the dialog still
     * closes when no operator is set.
     */
    IGameOperator mGameOperater;

    public ExitGameListDialog(Activity activity) {
        super(activity, R.style.MyTheme_CustomDialog_Background);
        this.mActivity = activity;
    }

    public void setGameOperator(IGameOperator gameOperater) {
        mGameOperater = gameOperater;
    }

    /**
     * Closes the dialog before it clears mActivity, which onStop reads.
     */
    public void destory(){
        if(isShowing())
            dismiss();
        mActivity  = null;
        if(mExitGameList != null) {
            mExitGameList.clear();
            mExitGameList = null;
        }
        mGameOperater = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_dialog_game_exit);

        findViewById(R.id.exit_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before exitGame, so the dialog is already closing whatever the
                // operator does next.
                dismiss();
                if (mGameOperater != null)
                    mGameOperater.exitGame();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleLayout = findViewById(R.id.title_layout);
        textLayout = findViewById(R.id.text_layout);

        LinearLayout listContainer = findViewById(R.id.list_container);
        // Empties the container so the XRecyclerView built in code is its only child.
        listContainer.removeAllViews();
        recyclerView = new XRecyclerView(mActivity);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listContainer.addView(recyclerView);
        // Spaces tiles 5 dp above and 2 dp below, converted to pixels for the current screen.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = DensityUtil.dip2px(getContext(), 5);
                outRect.bottom = DensityUtil.dip2px(getContext(), 2);
            }
        });
        // Touches outside the dialog are ignored; the buttons, a tile or a cancel such as the back
        // key still close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so the views match the list at that moment; onCreate has already
        // created recyclerView.
        setData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // restore the activity's immersive full-screen flags once the dialog closes (here, not in a
        // dismiss listener, which would replace the one the owner sets)
        if (mActivity != null)
            mActivity.getWindow().getDecorView().setSystemUiVisibility(5895);
    }

    private void setData() {
        if (mExitGameList == null || mExitGameList.size() <= 0){
            recyclerView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);
        // A fresh adapter each start; it reads mExitGameList directly, so it always sees the
        // dialog's current list.
        recyclerView.setAdapter(new ListAdapter(mActivity));
        // One or two games get one or two columns so the tiles fill the width; three or more use
        // three, e.g. five games make rows of three and two.
        int spanCount = 3;
        if (mExitGameList.size() == 1 ) {
            spanCount = 1;
        } else if ( mExitGameList.size() == 2) {
            spanCount = 2;
        }
        recyclerView.setLayoutManager(new XGridLayoutManager(getContext(), spanCount));
    }

    @Override
    public void show() {
        // show without focus so the system bars stay hidden, then restore focus
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // Runs after super.show() so the window's decor view exists when its flags are set.
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        // Below API 19 the decor view keeps its default system UI visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Always shows the dialog and returns true; if parsing fails partway, the earlier entries are
     * kept, e.g. when item 2 of 4 is not an object, only items 0 and 1 are listed.
     */
    public boolean showExitGameListDialog(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            mExitGameList = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Info info = new Info();
                    JSONObject item = jsonArray.getJSONObject(i);
                    // optString gives an empty string for a missing key, so no field is null.
                    info.name = item.optString("name");
                    info.pkgName = item.optString("pkgName");
                    info.iconUrl = item.optString("iconUrl");
                    info.coverUrl = item.optString("coverUrl");
                    mExitGameList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        show();
        return true;
    }

    class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Activity mActivity;

        public ListAdapter(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // org.json optString returns an empty string rather than null for a missing key, so a
            // single entry gets the large single-item layout only when its cover URL is not empty.
            if (mExitGameList.size() == 1 && mExitGameList.get(0).coverUrl != null && !mExitGameList.get(0).coverUrl.isEmpty()) {
                return new ItemViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.cust_dialog_exit_item_1, parent, false));
            }
            return new ItemViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.cust_dialog_exit_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemViewHolder) holder).bindHolder(mExitGameList.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Info info = mExitGameList.get(position);
                    // Dismisses before changeGame and passes the entry's package name, which is
                    // empty if the JSON lacked one.
                    dismiss();
                    if (mGameOperater != null)
                        mGameOperater.changeGame(info.pkgName);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the same list the tiles are bound from.
            return mExitGameList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImageView;
            private TextView mTitleText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.img);
                mTitleText = itemView.findViewById(R.id.title);
            }

            public void bindHolder(Info info) {
                try {
                    mTitleText.setText(info.name);
                    // Uses the cover when it is not empty and the icon otherwise, the same test
                    // that picks the layout in onCreateViewHolder.
                    String url = info.coverUrl != null && !info.coverUrl.isEmpty() ? info.coverUrl : info.iconUrl;
                    // Center-crops with 10 dp rounded corners and caches only the transformed
                    // image on disk; a loading error is only logged, leaving the tile without its
                    // title or image.
                    Glide.with(getContext()).load(url).centerCrop().transform(new RoundedCorners(DensityUtil.dip2px(getContext(), 10))).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One parsed JSON entry per tile; its pkgName is what changeGame receives.
     */
    static class Info {
        String pkgName;
        String name;
        String iconUrl;
        String coverUrl;
    }
}
