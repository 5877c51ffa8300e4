package com.pf.talvarex.activities.account;

import com.pf.talvarex.BaseActivity;

// The account's screens; the navbar menu hides its account button on them.
public abstract class BaseAccountActivity extends BaseActivity {
}
