/*
 * Models an initialisation reply: as a BaseData subtype it can be the type a Callback parses a
 * JSON reply into, holding an InfoBean of settings and an untyped lists field. InfoBean groups
 * scalar flags and URLs with three nested beans: WholeDomainListBean holds five named lists of
 * domain strings, KfInfoBean holds five contact strings, and ConfigBean holds thirteen int
 * settings plus an untyped list. Each type is a plain holder whose getters hand back the stored
 * references and whose setters replace them, with no checks or defaults beyond Java's own.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;
import java.util.List;

public class Initialation extends BaseData {

    /**
     * Null until setInfo is called or a parser fills it.
     */
    private InfoBean info;
    /**
     * The wildcard means elements come back as Object, so callers must cast each one to whatever
     * type the parser stored.
     */
    private List<?> lists;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<?> getLists() {
        return lists;
    }

    public void setLists(List<?> lists) {
        this.lists = lists;
    }

    /**
     * InfoBean and all three nested bean types implement Serializable, which Java serialization of
     * an InfoBean needs for every non-transient object field. A new bean-typed field must do the
     * same, and the lists stored here must themselves be serializable.
     */
    public static class InfoBean implements Serializable {

        /**
         * Unset int fields read as 0, so a reply that omits flag cannot be told apart from one
         * that sends 0; the same holds for the other int fields.
         */
        private int flag;
        private String url;
        private String agreement_url;
        private int domain_status;
        private int use_heart;
        private int heart_time;
        private WholeDomainListBean whole_domain_list;
        private KfInfoBean kf_info;
        private ConfigBean config;
        /**
         * Null until set; unlike whole_domain_list, this is a single flat list of domain strings.
         */
        private List<String> domain_list;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Accessors keep the underscores of their fields, so getKf_info pairs with kf_info, and a
         * JavaBeans-style tool also sees the property as kf_info.
         */
        public KfInfoBean getKf_info() {
            return kf_info;
        }

        public void setKf_info(KfInfoBean kf_info) {
            this.kf_info = kf_info;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        public String getAgreement_url() {
            return agreement_url;
        }

        public void setAgreement_url(String agreement_url) {
            this.agreement_url = agreement_url;
        }

        public int getDomain_status() {
            return domain_status;
        }

        public void setDomain_status(int domain_status) {
            this.domain_status = domain_status;
        }

        public int getUse_heart() {
            return use_heart;
        }

        public void setUse_heart(int use_heart) {
            this.use_heart = use_heart;
        }

        public int getHeart_time() {
            return heart_time;
        }

        public void setHeart_time(int heart_time) {
            this.heart_time = heart_time;
        }

        public WholeDomainListBean getWhole_domain_list() {
            return whole_domain_list;
        }

        public void setWhole_domain_list(WholeDomainListBean whole_domain_list) {
            this.whole_domain_list = whole_domain_list;
        }

        /**
         * Returns the stored list itself, so a caller's changes to it show up in this bean.
         */
        public List<String> getDomain_list() {
            return domain_list;
        }

        public void setDomain_list(List<String> domain_list) {
            this.domain_list = domain_list;
        }

        /**
         * Each of the five lists is independent and may be null or of any length; nothing here
         * ties their sizes together.
         */
        public static class WholeDomainListBean implements Serializable {
            private List<String> bloc;
            private List<String> face;
            private List<String> poster;
            private List<String> image;
            private List<String> adnotify;

            public List<String> getBloc() {
                return bloc;
            }

            public void setBloc(List<String> bloc) {
                this.bloc = bloc;
            }

            public List<String> getFace() {
                return face;
            }

            public void setFace(List<String> face) {
                this.face = face;
            }

            public List<String> getPoster() {
                return poster;
            }

            public void setPoster(List<String> poster) {
                this.poster = poster;
            }

            public List<String> getImage() {
                return image;
            }

            public void setImage(List<String> image) {
                this.image = image;
            }

            public List<String> getAdnotify() {
                return adnotify;
            }

            public void setAdnotify(List<String> adnotify) {
                this.adnotify = adnotify;
            }
        }

        /**
         * All five strings stay null until set; contactURL is the only camelCase name among these
         * snake_case keys.
         */
        public static class KfInfoBean implements Serializable {

            private String kfq;
            private String kfq_url;
            private String pyq_url;
            private String kft;
            private String contactURL;

            public String getContactURL() {
                return contactURL;
            }

            public void setContactURL(String contactURL) {
                this.contactURL = contactURL;
            }

            public String getKft() {
                return kft;
            }

            public void setKft(String kft) {
                this.kft = kft;
            }

            public String getKfq() {
                return kfq;
            }

            public void setKfq(String kfq) {
                this.kfq = kfq;
            }

            public String getKfq_url() {
                return kfq_url;
            }

            public void setKfq_url(String kfq_url) {
                this.kfq_url = kfq_url;
            }

            public String getPyq_url() {
                return pyq_url;
            }

            public void setPyq_url(String pyq_url) {
                this.pyq_url = pyq_url;
            }
        }

        /**
         * Thirteen int settings plus localPushArr; as in the other beans, an int that is never set
         * reads as 0.
         */
        public static class ConfigBean implements Serializable{

            private int pptype;
            private int float_window_icon;
            private int welcome_img;
            private int window_top_bg;
            private int game_type;
            private int game_env;
            private int UIType;
            private int UIForce;
            private int right_in;
            private int webLeiXing;
            private int sPac;
            private int sCus;
            private int sRec;
            /**
             * Elements come back as Object and must be cast by the caller.
             */
            private List<?> localPushArr;

            public int getPptype() {
                return pptype;
            }

            public void setPptype(int pptype) {
                this.pptype = pptype;
            }

            public int getGame_env() {
                return game_env;
            }

            public void setGame_env(int game_env) {
                this.game_env = game_env;
            }

            public int getWelcome_img() {
                return welcome_img;
            }

            public void setWelcome_img(int welcome_img) {
                this.welcome_img = welcome_img;
            }

            public int getFloat_window_icon() {
                return float_window_icon;
            }

            public void setFloat_window_icon(int float_window_icon) {
                this.float_window_icon = float_window_icon;
            }

            public int getWindow_top_bg() {
                return window_top_bg;
            }

            public void setWindow_top_bg(int window_top_bg) {
                this.window_top_bg = window_top_bg;
            }

            /**
             * getUIType keeps both capitals, and JavaBeans naming leaves a name that starts with
             * two capitals unchanged, so the property name is UIType, matching the field.
             */
            public int getUIType() {
                return UIType;
            }

            public void setUIType(int UIType) {
                this.UIType = UIType;
            }

            public int getUIForce() {
                return UIForce;
            }

            public void setUIForce(int UIForce) {
                this.UIForce = UIForce;
            }

            public int getRight_in() {
                return right_in;
            }

            public void setRight_in(int right_in) {
                this.right_in = right_in;
            }

            public int getGame_type() {
                return game_type;
            }

            public void setGame_type(int game_type) {
                this.game_type = game_type;
            }

            public int getWebLeiXing() {
                return webLeiXing;
            }

            public void setWebLeiXing(int webLeiXing) {
                this.webLeiXing = webLeiXing;
            }

            /**
             * For getSPac the same rule gives the property name SPac, not sPac as the field is
             * spelt. getSCus and getSRec behave the same way, which matters to any tool that
             * matches properties to fields by name.
             */
            public int getSPac() {
                return sPac;
            }

            public void setSPac(int sPac) {
                this.sPac = sPac;
            }

            public int getSCus() {
                return sCus;
            }

            public void setSCus(int sCus) {
                this.sCus = sCus;
            }

            public int getSRec() {
                return sRec;
            }

            public void setSRec(int sRec) {
                this.sRec = sRec;
            }

            public List<?> getLocalPushArr() {
                return localPushArr;
            }

            public void setLocalPushArr(List<?> localPushArr) {
                this.localPushArr = localPushArr;
            }
        }
    }
}
