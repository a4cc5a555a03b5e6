/*
 * Each UpdateManager builder creates a fresh instance that reaches the prompt through
 * UpdateHandler; being Serializable, it can travel in a Bundle.
 */
package cn.alnora.update.entity;

import java.io.Serializable;

/**
 * 更新提示框的外观配置
 */
public class PromptEntity implements Serializable {

    /**
     * 主题色：标题、按钮和进度条的颜色，默认取应用主色
     */
    private int themeColor = 0xFF6A4CE0;

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }
}
