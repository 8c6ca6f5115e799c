package com.obmenia.sdk.model;

/**
 * The setFcm (real-name check) reply.
 */
public class FcmData extends BaseData {
    private FcmDataInfo info;

    public FcmDataInfo getInfo() {
        return info;
    }

    /**
     * The checked identity: adult 1 means of age; sex 1 male, 2 female.
     */
    public static class FcmDataInfo {
        private int adult;
        private int age;
        private int sex;

        public int getAdult() {
            return adult;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
