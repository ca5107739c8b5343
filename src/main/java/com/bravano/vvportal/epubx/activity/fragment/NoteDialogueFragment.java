/*
 * Shows one note of the open book in a dialogue and lets the reader delete or close it.
 * newInstance packs the chapter, anchor and menu row into the arguments. onCreateView reads them
 * back and looks the note up in the reader activity's epubState, which this fragment only reads.
 * The activity is kept only between attach and detach.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.epubx.activity.model.NoteChapter;
import com.bravano.vvportal.epubx.activity.model.NoteRecord;
import com.bravano.vvportal.epubx.event.DeleteNoteEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one note of the open book, found by its chapter and anchor. Delete posts a
 * DeleteNoteEvent with the note's row in the notes menu; the menu removes the note and then
 * closes this dialogue.
 */
public class NoteDialogueFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onContextAttached and cleared in onDetach, so findNote may only run while the
     * fragment is attached, as it does from onCreateView.
     */
    private EpubReaderActivity activity;
    private int chapterIndex;
    private String anchor;
    private int position;

    public static NoteDialogueFragment newInstance(int chapterIndex, String anchor, int position) {
        NoteDialogueFragment fragment = new NoteDialogueFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chapterIndex", chapterIndex);
        bundle.putString("anchor", anchor);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
        activity = (EpubReaderActivity) context;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_epubx_note_dialogue, container, false);
        chapterIndex = getArguments().getInt("chapterIndex");
        anchor = getArguments().getString("anchor");
        position = getArguments().getInt("position");

        // When no note matches, for example because it was already removed, the text views keep
        // the layout's own text but both buttons still work.
        NoteRecord note = findNote();
        if (note != null) {
            ((TextView) v.findViewById(R.id.tv_note_dialogue_auto)).setText(note.autoNote);
            ((TextView) v.findViewById(R.id.tv_note_dialogue_user)).setText(note.userNote);
            ((TextView) v.findViewById(R.id.tv_note_dialogue_time)).setText(note.noteTime);
        }
        v.findViewById(R.id.btn_note_dialogue_delete).setOnClickListener(this);
        v.findViewById(R.id.btn_note_dialogue_close).setOnClickListener(this);
        return v;
    }

    /**
     * Chapters are matched by their number, which counts from 1 as NoteChapter's does, so callers
     * must pass that numbering. Anchors are compared exactly, and the first match wins.
     */
    private NoteRecord findNote() {
        for (NoteChapter chapter : activity.epubState.noteChapters) {
            if (chapter.chapterIndex == chapterIndex) {
                for (NoteRecord note : chapter.notes) {
                    if (note.anchor.equals(anchor)) {
                        return note;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Delete does not dismiss here, because closing is left to whoever handles the event. Any
        // other click dismisses, and the close button is the only other view wired to this
        // listener.
        if (view.getId() == R.id.btn_note_dialogue_delete) {
            EventBus.getDefault().post(new DeleteNoteEvent(position, anchor, chapterIndex));
        } else {
            dismiss();
        }
    }
}
