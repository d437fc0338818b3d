package com.tormedex.bean;

import java.util.ArrayList;
import java.util.List;

/** Answer of the categories: the groups in order and every category with its group's name. */
public class ClassificationTypeResBeanInfoNew extends PublicResBean {
    public List<ClassificationSuperBean> superBeanList;
    public List<ClassificationTypeResBeanNew> typeList;
    /**
     * An ArrayList field fills as well, since every list is built as an ArrayList.
     */
    public ArrayList<ClassificationTypeResBeanNew> changeList;

    public List<ClassificationSuperBean> getSuperBeanList() {
        return superBeanList;
    }

    public ArrayList<ClassificationTypeResBeanNew> getChangeList() {
        return changeList;
    }

    /** The categories of the group bookSuperName, in server order; null when it has none. */
    public List<ClassificationTypeResBeanNew> getClassificationTypeResBeanNew(String bookSuperName) {
        List<ClassificationTypeResBeanNew> group = null;
        if (typeList != null) {
            for (ClassificationTypeResBeanNew type : typeList) {
                if (type != null && bookSuperName != null && bookSuperName.equals(type.bookSuperName)) {
                    if (group == null) {
                        group = new ArrayList<ClassificationTypeResBeanNew>();
                    }
                    group.add(type);
                }
            }
        }
        return group;
    }

    public static class ClassificationSuperBean {
        public String bookSuperName;

        public String getBookSuperName() {
            return bookSuperName;
        }
    }

    public static class ClassificationTypeResBeanNew {
        public String id;
        public String typeName;
        public String bookSuperName;
        /** "3" = the group is not shown. */
        public String type;
        /** "3"/"4" = a "more" cell. */
        public String superType;
        /** "1" = hot. */
        public String isHot;

        public String getBookSuperName() {
            return bookSuperName;
        }

        public String getType() {
            return type;
        }

        public String getIsHot() {
            return isHot;
        }
    }
}
