package com.brasavik.common.framework;

/**
 * 带标题栏的页面，同 TitleActivity
 */
public abstract class BaseActivity2 extends TitleActivity {
}
