package com.brasavik.common.toast;

public interface ToastConfig {
    ToastConfig setGravity(int gravity, int xOffset, int yOffset);
    ToastConfig setDuration(long duration);
}
