package com.pf.talvarex.activities.store;

import com.pf.talvarex.BaseActivity;

// The store's screens; the navbar menu hides its store button on them.
public abstract class BaseStoreActivity extends BaseActivity {
}
