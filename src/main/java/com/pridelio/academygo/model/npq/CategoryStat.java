/*
 * Stores answer statistics for one category in one of four groups, built from a JSON item whose
 * key names depend on the group. Counts accept integers or numeric strings. The percent is taken
 * from the payload or computed from the counts. The checked flag supports selection through
 * MultiSelectObject and is not persisted.
 */
package com.pridelio.academygo.model.npq;

import com.pridelio.academygo.helper.ParseJsonHelper;
import com.pridelio.academygo.view.multiselectedittext.MultiSelectObject;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryStat extends RealmObject implements MultiSelectObject {

    /**
     * Group codes passed to the constructor; they select the JSON key names and the subtitle.
     */
    public final static int GROUP_NURSING = 0;
    public final static int GROUP_NCLEX = 1;
    public final static int GROUP_HESI = 2;
    public final static int GROUP_TEAS = 3;

    public final static String TITLE_NURSING = "Nursing Category";
    public final static String TITLE_NCLEX = "NCLEX Category";
    public final static String TITLE_HESI = "HESI Category";
    public final static String TITLE_TEAS = "TEAS Category";

    @PrimaryKey
    private int id;
    private int group;
    private String name;
    private String slug;
    private int attempted;
    private int correct;
    private int percent;
    private String iconUrl;

    @Ignore
    boolean isChecked;

    // Empty constructor needed by Realm
    public CategoryStat(){}

    public CategoryStat(int group, JSONObject item) throws JSONException {
        this.group = group;

        String categoryIdString = "category_id";
        String categoryNameString = "category_name";
        String categorySlugString = "category_slug";
        // Nursing items use the "category_*" keys, and every other group uses "catid", "catname"
        // and "catslug".
        if (this.group != GROUP_NURSING){
            categoryIdString = "catid";
            categoryNameString = "catname";
            categorySlugString = "catslug";
        }

        // A missing or non-integer id gives 0, and the same holds for name and slug, which fall
        // back to "".
        id = (item.has(categoryIdString) && item.get(categoryIdString) instanceof Integer)?
                item.getInt(categoryIdString) : 0;
        name = (item.has(categoryNameString) && item.get(categoryNameString) instanceof String)?
                item.getString(categoryNameString) : "";
        slug = (item.has(categorySlugString) && item.get(categorySlugString) instanceof String)?
                item.getString(categorySlugString) : "";

        // Counts may arrive as numbers or as numeric strings
        if (item.has("attempted")){
            // 12 and " 12 " both give 12, while "abc", a missing key or any other value type give
            // 0; correct is parsed the same way below.
            if (item.get("attempted") instanceof Integer){
                attempted = item.getInt("attempted");
            } else if (item.get("attempted") instanceof String){
                try {
                    attempted = Integer.parseInt(item.getString("attempted").trim());
                } catch (NumberFormatException nfe){
                    attempted = 0;
                }
            } else {
                attempted = 0;
            }
        } else {
            attempted = 0;
        }

        if (item.has("correct")){
            if (item.get("correct") instanceof Integer){
                correct = item.getInt("correct");
            } else if (item.get("correct") instanceof String){
                try {
                    correct = Integer.parseInt(item.getString("correct").trim());
                } catch (NumberFormatException nfe){
                    correct = 0;
                }
            } else {
                correct = 0;
            }
        } else {
            correct = 0;
        }

        // When percent is absent, it is computed with integer division: 7 correct of 9 attempted
        // gives 700/9 = 77. Zero attempts give 0, so there is no division by zero.
        percent = (item.has("percent") && item.get("percent") instanceof Integer)?
                item.getInt("percent") : (attempted != 0)? correct*100/attempted : 0;

        // iconUrl stays null when the item has no icon object.
        if (item.has("icon") && item.get("icon") instanceof JSONObject){
            JSONObject iconObject = item.getJSONObject("icon");
            iconUrl = ParseJsonHelper.getString(iconObject,"url");
        }

    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSubtitle() {
        // Any group value other than 0, 1 or 2 maps to the TEAS title.
        return (group == GROUP_NURSING)? TITLE_NURSING : (group == GROUP_NCLEX)? TITLE_NCLEX
                : (group == GROUP_HESI)? TITLE_HESI : TITLE_TEAS;
    }

    public int getGroup() {
        return group;
    }

    public String getSlug() {
        return slug;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getCorrect() {
        return correct;
    }

    public int getPercent() {
        return percent;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
