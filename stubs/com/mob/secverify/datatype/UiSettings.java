/*
 * Plain stand-in for Mob SecVerify's login page settings (not rebuilt here): the stand-in draws no page,
 * so the builder takes each setting the app gives and keeps none.
 */
package com.mob.secverify.datatype;

/**
 * Each setter returns the same Builder so calls chain, and build hands back an empty UiSettings
 * whatever was set, whereas the SDK's settings shape its login page.
 */
public class UiSettings {

    public static class Builder {
        public Builder setNumberColorId(int id) { return this; }
        public Builder setNumberSizeId(int id) { return this; }
        public Builder setLoginBtnImgId(int id) { return this; }
        public Builder setLoginBtnTextId(String text) { return this; }
        public Builder setLoginBtnTextSize(int size) { return this; }
        public Builder setLoginBtnHeight(int height) { return this; }
        public Builder setLoginBtnTextColorId(int id) { return this; }
        public Builder setSwitchAccTextSize(int size) { return this; }
        public Builder setSwitchAccText(String text) { return this; }
        public Builder setSwitchAccColorId(int id) { return this; }
        public Builder setAgreementColorId(int id) { return this; }
        public Builder setAgreementBaseTextColorId(int id) { return this; }
        public Builder setAgreementOffsetBottomY(int offset) { return this; }
        public Builder setCheckboxHidden(boolean hidden) { return this; }
        public Builder setSloganTextColor(int id) { return this; }
        public Builder setSloganOffsetBottomY(int offset) { return this; }
        public Builder setImmersiveTheme(boolean immersive) { return this; }
        public Builder setImmersiveStatusTextColorBlack(boolean black) { return this; }
        public Builder setCusAgreementNameId1(String name) { return this; }
        public Builder setCusAgreementColor1(int id) { return this; }
        public Builder setCusAgreementUrl1(String url) { return this; }
        public Builder setCusAgreementNameId2(String name) { return this; }
        public Builder setCusAgreementColor2(int id) { return this; }
        public Builder setCusAgreementUrl2(String url) { return this; }

        public UiSettings build() {
            return new UiSettings();
        }
    }
}
