package com.pf.talvarex.activities.rmsdk;

import com.pf.talvarex.BaseActivity;

// A reader screen of the reading engine, which is not part of this app.
public abstract class EditNoteActivity extends BaseActivity {
}
