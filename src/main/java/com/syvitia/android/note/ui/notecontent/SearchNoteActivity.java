/*
 * Android screen that searches notes, either by a typed keyword or by one of three category
 * buttons, and lists the results. Each keystroke restarts an 800 ms timer. When the timer fires,
 * the handler asks the NoteQueryPresenter for keyword results with request type 1. The category
 * buttons query at once with types 2, 3 and 4. Results come back through onNotesLoaded, which
 * drops keyword results that no longer match the current keyword. The back key and the up button
 * share one routine: it first clears an active search, and it only closes the screen when the
 * category buttons are already showing.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.adapter.SearchNoteAdapter;
import com.syvitia.android.note.ui.notecontent.contract.NoteQueryView.NoteQueryListener;
import com.syvitia.android.note.ui.notecontent.operation.NoteOperation;
import com.syvitia.android.note.ui.notecontent.operation.NoteQueryPresenter;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.system.ConfigMng;

import java.util.List;

public class SearchNoteActivity extends BaseActivity implements View.OnClickListener,
        NoteQueryListener {

    private AppCompatImageView titleBarUp;
    AppCompatImageView deleteButton;//删除输入框内容按钮
    LinearLayout searchItemLayout;
    TextView searchMemo;
    EditText searchEdit;
    RecyclerView mRecyclerView;

    /**
     * Shared with the adapter callbacks: this screen writes its keyword, accountInfo,
     * passwordProtected flag and listener, and onNotesLoaded refills its noteList.
     */
    SearchNoteAdapter                      searchAdapter;
    private RecyclerAdapterWithHF headerFooterAdapter;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * activity; it receives the debounced keyword-query message.
     */
    Handler searchHandler;
    Runnable mRunnable;//定时查询
    /**
     * Message code that triggers a keyword query; the handler ignores any other code.
     */
    private final int searchMessageWhat      = 10;

    String keyword;//关键词
    /**
     * Read from the "key_type" extra (default 0) and passed unchanged as the third argument of
     * every query.
     */
    private int searchType;//查询类型

    public SearchNoteActivity() {
        this.searchHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                // The keyword is checked when the message arrives, not when it was scheduled, so
                // text cleared during the delay produces no query.
                if (searchMessageWhat == message.what && !TextUtils.isEmpty(keyword)) {
                    searchMemo.setVisibility(View.VISIBLE);
                    ((NoteQueryPresenter) getPresenter()).queryNotes(keyword, 1, searchType);
                }
            }
        };

        // Posted with a delay by the text watcher; when it runs it drops any pending copy of
        // itself and turns the timer into the message handled above.
        this.mRunnable = new Runnable() {
            @Override
            public final void run() {
                //从消息队列中删除Runnable
                SearchNoteActivity.this.searchHandler.removeCallbacks(SearchNoteActivity.this.mRunnable);
                SearchNoteActivity.this.searchHandler.sendEmptyMessage(searchMessageWhat);
            }
        };
    }


    /**
     * The type stored under "key_type" here is read back into searchType at the end of onCreate.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchNoteActivity.class);
        intent.putExtra("key_type", type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportEvent("A00000169");
        setContentView(R.layout.activity_search_note);
        deleteButton = findViewById(R.id.pib_del);
        searchItemLayout = findViewById(R.id.ll_search_item);
        searchMemo = findViewById(R.id.tv_search_memo);
        searchEdit = findViewById(R.id.et_search);
        mRecyclerView = findViewById(R.id.recyclerView);

        searchMemo.setVisibility(View.GONE);
        titleBarUp = findViewById(R.id.title_bar_up);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(4)));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimmed, so "  tea " searches "tea", and whitespace-only input counts as empty
                // and brings back the category buttons; the adapter receives the same keyword.
                keyword = searchEdit.getText().toString().trim();
                searchAdapter.keyword = keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    searchMemo.setVisibility(View.VISIBLE);
                    // Inserts the keyword, coloured green, into the search_txt_show resource
                    // string.
                    searchMemo.setText(Html.fromHtml(getResources().getString(R.string.search_txt_show, "<font color=#07B342>" + keyword + "</font>")));
                    deleteButton.setVisibility(View.VISIBLE);
                    searchItemLayout.setVisibility(View.GONE);//隐藏导航按钮
                } else {
                    searchMemo.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    searchItemLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                // Debounce: every change cancels the pending run and restarts the 800 ms wait, so
                // typing "abc" quickly yields a single query for "abc" 800 ms after the last key.
                searchHandler.removeCallbacks(mRunnable);
                searchHandler.postDelayed(mRunnable, 800);

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        });
        deleteButton.setOnClickListener(this);

        searchAdapter = new SearchNoteAdapter(this);
        getPresenter();
        searchAdapter.accountInfo = NoteQueryPresenter.getCurrAccountInfo();

        //检测密码
        if (!TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey("key_user_local_pwd", ""))
                && ConfigMng.getNotePwdStatus()) {
            // Set only when a local password is stored under "key_user_local_pwd" and the note
            // password status is on.
            searchAdapter.passwordProtected = true;
        }

        searchAdapter.listener = new SearchNoteAdapter.OnNoteClickListener() {
            @Override
            public void onNoteClick(NoteInfo note) {
                // The note type picks the editor: 4 opens the task editor, 2 the voice editor, and
                // any other value the image-text editor; each branch first sets
                // NoteOperation.reminderCount to its own value.
                if (note.getType() == 4) {
                    //任务点击
                    NoteOperation.reminderCount = 19;
                    TaskNoteActivity.startTaskNote(SearchNoteActivity.this, NoteContentEvent.OPER_EDIT, note.getNote_client_id());
                } else if (note.getType() == 2) {
                    //语音点击
                    NoteOperation.reminderCount = 15;
                    VoiceEditActivity.startWithNoteId(SearchNoteActivity.this, NoteContentEvent.OPER_EDIT, note.getNote_client_id());
                } else {
                    //普通笔记点击
                    NoteOperation.reminderCount = 11;
                    ImageTextNoteActivity.startImageTextNote(SearchNoteActivity.this, NoteContentEvent.OPER_EDIT, note.getNote_client_id());
                }

            }
        };

        // The result adapter is wrapped so that a footer can be added; the footer's space view is
        // resized to 15 dp as bottom padding after the last note.
        headerFooterAdapter = new RecyclerAdapterWithHF(searchAdapter);
        mRecyclerView.setAdapter(headerFooterAdapter);
        View footerView = View.inflate(this, R.layout.item_footer_empty, null);
        View space = footerView.findViewById(R.id.space);
        space.getLayoutParams().height = DensityUtil.dp2px(15);
        space.requestLayout();
        headerFooterAdapter.addFooter(footerView);

        findViewById(R.id.tv_search_voice).setOnClickListener(this);
        findViewById(R.id.tv_search_image).setOnClickListener(this);
        findViewById(R.id.tv_search_task).setOnClickListener(this);
        findViewById(R.id.title_bar_up).setOnClickListener(this);

        searchEdit.requestFocus();
        // The keyboard is shown after a 100 ms delay and skipped if the activity is already
        // finishing by then.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing()) {
                    KeyboardUtil.showKeyboard(searchEdit);
                }
            }
        }, 100);

        // Read after the listeners are attached; every query path either runs on a later click or
        // waits at least 800 ms behind the text watcher.
        searchType = getIntent().getIntExtra("key_type", 0);
    }

    /**
     * A hidden category layout means a search is showing, so that case resets the screen to its
     * initial state instead of closing it. setText("") also fires the text watcher, whose delayed
     * query then finds an empty keyword and does nothing.
     */
    private void resetSearchOrFinish(){
        if (searchItemLayout.getVisibility() == View.GONE) {
            searchMemo.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            searchItemLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            searchEdit.setText("");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a back press, super.onKeyDown is skipped, so the default back handling never runs;
        // the screen closes only through finish in resetSearchOrFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            resetSearchOrFinish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //删除输入框的内容
            case R.id.pib_del:
                // Clearing the text lets the text watcher restore the category buttons and hide
                // the list.
                searchEdit.setText("");
                break;
            case R.id.title_bar_up:
                resetSearchOrFinish();
                break;
            // Category searches send the raw, untrimmed field text with request type 2 (voice).
            // Their results are always shown, because onNotesLoaded filters only type 1.
            case R.id.tv_search_voice:
                searchMemo.setVisibility(View.VISIBLE);
                searchItemLayout.setVisibility(View.GONE);//隐藏导航按钮
                mRecyclerView.setVisibility(View.VISIBLE);
                searchMemo.setText(Html.fromHtml(getResources().getString(R.string.search_txt_show, "<font color=#07B342>" + getResources().getString(R.string.search_btn_voice) + "</font>")));
                ((NoteQueryPresenter) getPresenter()).queryNotes(searchEdit.getText().toString(), 2, searchType);
                searchEdit.clearFocus();
                KeyboardUtil.hideKeyboard(searchEdit);
                break;
            // Same flow as the voice button, with request type 3 and the picture label.
            case R.id.tv_search_image:
                searchMemo.setVisibility(View.VISIBLE);
                searchItemLayout.setVisibility(View.GONE);//隐藏导航按钮
                mRecyclerView.setVisibility(View.VISIBLE);
                searchMemo.setText(Html.fromHtml(getResources().getString(R.string.search_txt_show, "<font color=#07B342>" + getResources().getString(R.string.search_btn_picture) + "</font>")));
                ((NoteQueryPresenter) getPresenter()).queryNotes(searchEdit.getText().toString(), 3, searchType);
                searchEdit.clearFocus();
                KeyboardUtil.hideKeyboard(searchEdit);
                break;
            // Same flow, with request type 4 and the task label.
            case R.id.tv_search_task:
                searchMemo.setVisibility(View.VISIBLE);
                searchItemLayout.setVisibility(View.GONE);//隐藏导航按钮
                mRecyclerView.setVisibility(View.VISIBLE);
                searchMemo.setText(Html.fromHtml(getResources().getString(R.string.search_txt_show, "<font color=#07B342>" + getResources().getString(R.string.search_btn_task) + "</font>")));
                ((NoteQueryPresenter) getPresenter()).queryNotes(searchEdit.getText().toString(), 4, searchType);
                searchEdit.clearFocus();
                KeyboardUtil.hideKeyboard(searchEdit);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the given spacing above every item; onCreate creates it with 4 dp.
     */
    final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = this.spacing;
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        // The presenter gets this activity as its NoteQueryListener, which is how results reach
        // onNotesLoaded.
        return new NoteQueryPresenter(this);
    }

    @Override
    public final void onNotesLoaded(List<NoteInfo> noteInfoList, String query, int requestType) {
        reportEvent("A00000170");
        //关键词查询只显示与当前关键词一致的结果
        if (requestType != 1 || query.equals(keyword)) {
            SearchNoteAdapter adapter = searchAdapter;
            adapter.noteList.clear();
            adapter.noteList.addAll(noteInfoList);
            adapter.notifyDataSetChanged();
        }
        // The list is made visible even when the results were discarded.
        mRecyclerView.setVisibility(View.VISIBLE);
    }
}
