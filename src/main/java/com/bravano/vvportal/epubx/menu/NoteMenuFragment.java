/*
 * Shows an EPUB reader's saved notes as a scrolling list in which each chapter's title heads its
 * first note. The reading state arrives serialized in the arguments. After the activity is
 * created, its chapters are sorted in place and flattened into one list of items off the main
 * thread, and the adapter is built and attached on the main thread. Tapping an item opens a single
 * note dialogue. A delete event from EventBus drops the note from both the flat list and the
 * reading state, then rebinds the list and closes the dialogue.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.epubx.activity.fragment.NoteDialogueFragment;
import com.bravano.vvportal.epubx.activity.model.MenuNoteItem;
import com.bravano.vvportal.epubx.activity.model.NoteChapter;
import com.bravano.vvportal.epubx.activity.model.NoteRecord;
import com.bravano.vvportal.epubx.activity.state.EpubReadState;
import com.bravano.vvportal.epubx.event.DeleteNoteEvent;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteMenuFragment extends BaseFragment2 {

    /**
     * Set when the fragment attaches and cleared in onDetach; initAdapter reads both when it
     * builds the adapter.
     */
    private Context context;
    private EpubReaderActivity host;

    /**
     * Restored from the arguments in onCreateView; removeNote edits its chapters' note lists
     * directly.
     */
    private EpubReadState epubState;

    /**
     * Created in onCreateView and cleared in onDestroyView, so a load or delete still pending when
     * the view goes away never reaches initAdapter or refreshAfterDelete.
     */
    private CompositeDisposable disposables;

    /**
     * Maps a chapter index to its title, filled by loadNotes.
     */
    private SparseArray<String> chapterTitles;
    /**
     * The same list object is handed to the adapter, so removals in removeNote show up in the list
     * once the adapter is notified.
     */
    private List<MenuNoteItem> notes;
    private NoteAdapter adapter;

    private RecyclerView recyclerView;

    public interface NoteItemListener {
    }

    /**
     * Renders one note and opens the note dialogue for it when the row is tapped.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView autoNoteView;
        private TextView userNoteTagView;
        private TextView userNoteView;
        private TextView timeView;

        private MenuNoteItem item;
        /**
         * Index in the flat list at bind time; it is passed to the dialogue with the chapter and
         * anchor.
         */
        private int position;

        private NoteViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_viewer_note_title);
            autoNoteView = itemView.findViewById(R.id.tv_viewer_auto_note);
            userNoteTagView = itemView.findViewById(R.id.tv_viewer_user_note_tag);
            userNoteView = itemView.findViewById(R.id.tv_viewer_user_note);
            timeView = itemView.findViewById(R.id.tv_viewer_note_time);
        }

        /**
         * A null item leaves the row's views as they were.
         */
        public void bind(MenuNoteItem item, int position) {

            if (item == null) {
                return;
            }

            this.item = item;
            this.position = position;

            // chapterTitle is set by the adapter just before this call and is null for every note
            // but a chapter's first, which hides the header.
            if (!TextUtils.isEmpty(item.chapterTitle)) {
                titleView.setText(item.chapterTitle);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // The user's own note and its tag label are shown or hidden together, depending on
            // whether that text is empty.
            autoNoteView.setText(item.note.autoNote);

            if (!TextUtils.isEmpty(item.note.userNote)) {
                userNoteView.setText(item.note.userNote);
                userNoteTagView.setVisibility(View.VISIBLE);
                userNoteView.setVisibility(View.VISIBLE);
            } else {
                userNoteTagView.setVisibility(View.GONE);
                userNoteView.setVisibility(View.GONE);
            }

            timeView.setText(item.note.noteTime);
        }

        /**
         * Uses the item and position from the most recent bind, so a recycled row opens the note
         * it currently shows.
         */
        @Override
        public void onClick(View v) {
            int chapterIndex = item.chapterIndex;
            String anchor = item.note.anchor;
            showNoteDialogue(chapterIndex, anchor, position);
        }
    }

    /**
     * Reads the fragment's flat note list and chapter titles and works out each row's header at
     * bind time.
     */
    class NoteAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private NoteItemListener listener;

        private List<MenuNoteItem> items;
        private final SparseArray<String> titles;

        public NoteAdapter(Context context, NoteItemListener listener, SparseArray<String> titles, List<MenuNoteItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.items = items;
            this.titles = titles;
        }

        public NoteViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.viewer_item_epub_menu_note, parent, false);
            return new NoteViewHolder(itemView);
        }

        public void bindItemViewHolder(NoteViewHolder holder, int position) {
            MenuNoteItem item = items.get(position);
            // Only the first note of a chapter shows the chapter title
            String title = (position > 0 && items.get(position - 1).chapterIndex == item.chapterIndex)
                    ? null : titles.get(item.chapterIndex);
            // The header is written onto the shared item for bind to read. For chapter indexes [3,
            // 3, 5], rows 0 and 2 get the titles of chapters 3 and 5 and row 1 gets null. This
            // depends on each chapter's notes being contiguous, which loadNotes provides.
            item.chapterTitle = title;
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((NoteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * The state goes into the arguments under the key that onCreateView reads back.
     */
    public static NoteMenuFragment newInstance(EpubReadState epubReadState) {
        NoteMenuFragment fragment = new NoteMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubReadState);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Closes the note dialogue, if shown, through a given manager, using the same tag that
     * showNoteDialogue uses.
     */
    public static void dismissDialogue(FragmentManager manager) {
        NoteDialogueFragment fragment = (NoteDialogueFragment) manager.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * The cast requires the host activity to be an EpubReaderActivity.
     */
    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        this.host = (EpubReaderActivity) getActivity();
    }

    @Override
    public void onDetach() {
        this.context = null;
        this.host = null;
        super.onDetach();
    }

    /**
     * The state and the disposable container are set up here, before onActivityCreated calls
     * setupList, which needs both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_note, container, false);

        epubState = (EpubReadState) getArguments().getSerializable("epubState");
        disposables = new CompositeDisposable();

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    /**
     * clear keeps the container reusable; a recreated view gets a new container from onCreateView
     * anyway.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Delete events reach onDeleteNoteEvent only
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Chapters are sorted before loading, so the flat list follows chapter order, and the sort
     * changes the state's own list.
     */
    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final List<NoteChapter> chapters = epubState.noteChapters;
        Collections.sort(chapters);

        // loadNotes runs on an IO thread and fills the fields; initAdapter runs after completion
        // on the main thread. A failure is only logged, and the list then stays empty.
        disposables.add(Completable.create(e -> loadNotes(chapters, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initAdapter, ErrorLogger::logError));
    }

    // Collects the chapter titles and flattens every chapter's notes into one list
    private void loadNotes(List<NoteChapter> chapters, CompletableEmitter e) {
        // Both collections are rebuilt on every call rather than appended to.
        chapterTitles = new SparseArray<>();
        notes = new ArrayList<>();

        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                NoteChapter chapter = chapters.get(i);
                chapterTitles.put(chapter.chapterIndex, chapter.title);

                // Each chapter's notes are added in their stored order. The chapter title is left
                // null here and is decided per row by the adapter.
                for (int j = 0; j < chapter.notes.size(); j++) {
                    NoteRecord r = chapter.notes.get(j);
                    MenuNoteItem item = new MenuNoteItem(chapter.chapterIndex, null, r);
                    notes.add(item);
                }
            }
        }

        // Completion is signalled only after both collections are filled, which is when
        // initAdapter reads them.
        e.onComplete();
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_menu_note);
    }

    /**
     * The listener from the host is stored but no row reads it.
     */
    private void initAdapter() {
        adapter = new NoteAdapter(context, host.getNoteItemListener(), chapterTitles, notes);
        // setAdapter runs later, when the RecyclerView's message queue reaches the posted call.
        recyclerView.post(this::attachAdapter);
    }

    private void attachAdapter() {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same tag lookup as dismissDialogue, using this fragment's activity.
     */
    public void dismissNoteDialogue() {
        NoteDialogueFragment fragment = (NoteDialogueFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * If a dialogue with the tag already exists, nothing happens, so repeated taps cannot stack
     * dialogues.
     */
    public void showNoteDialogue(int chapterIndex, String prevAnchor, int position) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        NoteDialogueFragment fragment = (NoteDialogueFragment) manager.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (fragment == null) {
            fragment = NoteDialogueFragment.newInstance(chapterIndex, prevAnchor, position);
            fragment.show(manager, "FRAG_EPUBX_NOTE_DIALOGUE");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(final DeleteNoteEvent event) {
        // The removal runs here on the main thread, where the adapter reads the same lists.
        disposables.add(Completable.create(e -> removeNote(event, e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAfterDelete, ErrorLogger::logError));
    }

    // Removes the note from the list and from the read state, marking the state as changed
    private void removeNote(DeleteNoteEvent event, CompletableEmitter e) {
        // A negative position skips the flat-list removal; the read state is still searched by
        // chapter and anchor.
        int position = event.getPosition();
        if (position >= 0) {
            notes.remove(position);
        }

        String anchor = event.getAnchor();
        int chapterIndex = event.getChapterIndex();

        // Only chapters with the event's chapter index are searched, and in each one only the
        // first note whose anchor matches is removed.
        for (int i = 0; i < epubState.noteChapters.size(); i++) {
            NoteChapter c = epubState.noteChapters.get(i);
            if (c.chapterIndex == chapterIndex) {
                for (int j = 0; j < c.notes.size(); j++) {
                    NoteRecord r = c.notes.get(j);
                    // The break right after the removal stops the loop before the shifted list is
                    // iterated any further.
                    if (r.anchor.equals(anchor)) {
                        c.notes.remove(r);
                        epubState.notesChanged = true;
                        // notesChanged is set only when a matching record is removed.
                        break;
                    }
                }
            }
        }

        e.onComplete();
    }

    /**
     * Rebinding every row recomputes the headers. If a chapter's first note was deleted, its next
     * note now shows the title.
     */
    private void refreshAfterDelete() {
        adapter.notifyDataSetChanged();
        dismissNoteDialogue();
    }
}
