/*
 * Upgrades the on-device Realm schema one version at a time, starting from whatever version the
 * stored file has. Each block matches a single old version, applies its changes through the
 * dynamic schema API and increments oldVersion, so the next block matches too. A file at version 3
 * therefore passes through every block from 3 onward, in order. Class and field names here must
 * match the model classes exactly.
 */
package com.pridelio.academygo.helper;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;

public class RealmMigrationHelper implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // A file at version 0 gains the GlobalRank class; it has no primary key until the step at
        // version 6 adds one.
        if (oldVersion == 0) {
            realm.getSchema().create("GlobalRank")
                    .addField("globalRank", int.class)
                    .addField("totalUsers", int.class)
                    .addField("attempted", int.class)
                    .addField("correct", int.class)
                    .addField("percent", int.class);

            // Incrementing the local copy is what chains the steps; without it, only one block
            // would run per migration.
            oldVersion++;
        }

        if (oldVersion == 1) {
            // The primary key on id means each CategoryStat id can be stored only once.
            realm.getSchema().create("CategoryStat")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("group", int.class)
                    .addField("name", String.class)
                    .addField("slug", String.class)
                    .addField("attempted", int.class)
                    .addField("correct", int.class)
                    .addField("percent", int.class);
            oldVersion++;
        }

        if (oldVersion == 2) {
            // RealmString and Answer are created first because Question below links to both, and
            // getSchema().get finds only classes already in the schema.
            realm.getSchema().create("RealmString")
                    .addField("value", String.class);

            realm.getSchema().create("Answer")
                    .addField("questionId", int.class)
                    .addField("isCorrect", boolean.class)
                    .addField("feedback", int.class)
                    .addField("comment", String.class);

            // "answer" is a single link to Answer; the four lists hold plain strings wrapped in
            // RealmString objects.
            realm.getSchema().create("Question")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nclexCategoryId", int.class)
                    .addField("nursingCategoryId", int.class)
                    .addField("question", String.class)
                    .addField("answerType", int.class)
                    .addField("rationale", String.class)
                    .addField("rationaleImageUrl", String.class)
                    .addField("rationaleImageReference", String.class)
                    .addField("questionImageUrl", String.class)
                    .addField("correctAnswerCount", int.class)
                    .addField("totalAnswerCount", int.class)
                    .addField("percentRight", double.class)
                    .addRealmObjectField("answer", realm.getSchema().get("Answer"))
                    .addRealmListField("answerList", realm.getSchema().get("RealmString"))
                    .addRealmListField("correctAnswerList", realm.getSchema().get("RealmString"))
                    .addRealmListField("rationaleReferenceList", realm.getSchema().get("RealmString"))
                    .addRealmListField("commentList", realm.getSchema().get("RealmString"));

            oldVersion++;
        }

        if (oldVersion == 3) {
            // Primitive fields added to an existing class take the type's default value in
            // existing rows, here 0.
            realm.getSchema().get("Question").addField("sessionId", long.class);
            oldVersion++;
        }

        if (oldVersion == 4) {
            realm.getSchema().get("Answer").addRealmListField("answers", realm.getSchema().get("RealmString"));
            oldVersion++;
        }

        if (oldVersion == 5) {
            realm.getSchema().get("Question").addField("status", int.class);
            oldVersion++;
        }

        if (oldVersion == 6) {
            // From here on, GlobalRank rows are identified by a string id primary key.
            realm.getSchema().get("GlobalRank").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            oldVersion++;
        }

        if (oldVersion == 7) {
            // All stored Question rows are deleted before the key change: the new primaryKey field
            // would start out with the same default value in every existing row, which a primary
            // key does not allow. The int id stays as an ordinary field.
            realm.delete("Question");
            realm.getSchema().get("Question")
                    .removePrimaryKey()
                    .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY);
            oldVersion++;
        }

        if (oldVersion == 8) {
            realm.getSchema().create("Quiz")
                    .addField("sessionId", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("date", long.class)
                    .addField("mode", int.class)
                    .addField("total", int.class)
                    .addField("correct", int.class);
            oldVersion++;
        }

        if (oldVersion == 9) {
            realm.getSchema().get("Question").addField("link", String.class);
            // SavedQuestion is keyed by an int id and points at a full Question object through a
            // link field.
            realm.getSchema().create("SavedQuestion")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addRealmObjectField("question", realm.getSchema().get("Question"));
            oldVersion++;
        }

        if (oldVersion == 10) {
            realm.getSchema().get("Quiz").addField("deleted", boolean.class);
            oldVersion++;
        }

        if (oldVersion == 11) {
            // LastQuiz has no primary key, and its categories are stored as a single string.
            realm.getSchema().create("LastQuiz")
                    .addField("sessionId", long.class)
                    .addField("mode", int.class)
                    .addField("categories", String.class)
                    .addField("timeLeft", long.class);
            oldVersion++;
        }

        if (oldVersion == 12) {
            // The categories list needs a Category class already in the schema for getSchema().get
            // to return it.
            realm.getSchema().create("Calculator")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("isFree", boolean.class)
                    .addField("title", String.class)
                    .addField("iframe", String.class)
                    .addField("shareLink", String.class)
                    .addRealmListField("categories", realm.getSchema().get("Category"));
            oldVersion++;
        }

        if (oldVersion == 13) {
            // Product is keyed by a string id, the SKU that RealmHelper queries on; purchased and
            // sentToServer start false.
            realm.getSchema().create("Product")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("title", String.class)
                    .addField("description", String.class)
                    .addField("price", String.class)
                    .addField("type", String.class)
                    .addField("purchased", boolean.class)
                    .addField("purchaseToken", String.class)
                    .addField("sentToServer", boolean.class);
            oldVersion++;
        }

        if (oldVersion == 14) {
            // Lesson is created before Module because Module's lessons list references it.
            realm.getSchema().create("Course")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("title", String.class)
                    .addField("description", String.class)
                    .addField("isLive", boolean.class);

            realm.getSchema().create("Lesson")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("title", String.class)
                    .addField("courseId", int.class)
                    .addField("moduleId", int.class)
                    .addField("order", int.class)
                    .addField("videoUrl", String.class);

            realm.getSchema().create("Module")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("title", String.class)
                    .addField("courseId", int.class)
                    .addField("order", int.class)
                    .addRealmListField("lessons", realm.getSchema().get("Lesson"));

            oldVersion++;
        }

        if (oldVersion == 15) {
            // setRequired(true) makes the three new strings non-nullable. The list fields point at
            // Reference, CheatSheet, CarePlan, Mnemonic, Pathochart, Audio and Image, which must
            // already be in the schema for get to find them.
            realm.getSchema().get("Lesson")
                    .addField("lessonOutline", String.class)
                    .addField("transcript", String.class)
                    .addField("questions", String.class)
                    .setRequired("lessonOutline", true)
                    .setRequired("transcript", true)
                    .setRequired("questions", true)
                    .addRealmListField("references", realm.getSchema().get("Reference"))
                    .addRealmListField("cheatSheets", realm.getSchema().get("CheatSheet"))
                    .addRealmListField("carePlans", realm.getSchema().get("CarePlan"))
                    .addRealmListField("mnemonics", realm.getSchema().get("Mnemonic"))
                    .addRealmListField("pathocharts", realm.getSchema().get("Pathochart"))
                    .addRealmListField("audios", realm.getSchema().get("Audio"))
                    .addRealmListField("images", realm.getSchema().get("Image"));
            oldVersion++;
        }

        if (oldVersion == 16) {
            // TimeCounter is keyed by a string id; the steps at versions 17 and 18 extend it with
            // more fields.
            realm.getSchema().create("TimeCounter")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("timeLeft", int.class);
            oldVersion++;
        }

        if (oldVersion == 17) {
            realm.getSchema().get("TimeCounter").addField("notSentTime", int.class);
            oldVersion++;
        }

        if (oldVersion == 18) {
            realm.getSchema().get("TimeCounter").addField("hasLessonOpened", boolean.class);
            oldVersion++;
        }

        if (oldVersion == 19) {
            // Removing orderByName from CarePlan and CheatSheet also discards the values stored in
            // it.
            realm.getSchema().get("CarePlan").removeField("orderByName");
            realm.getSchema().get("CheatSheet").removeField("orderByName");
            oldVersion++;
        }

        if (oldVersion == 20) {
            realm.getSchema().get("Course").addField("iconUrl", String.class);
            oldVersion++;
        }

        if (oldVersion == 21) {
            realm.getSchema().get("CategoryStat").addField("iconUrl", String.class);
            oldVersion++;
        }

        if (oldVersion == 22) {
            // Keying by lessonId gives one row per lesson, with the module and course data copied
            // alongside; the three titles are required non-null.
            realm.getSchema().create("CourseSearch")
                    .addField("lessonId", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("lessonOrder", int.class)
                    .addField("lessonTitle", String.class)
                    .addField("moduleId", int.class)
                    .addField("moduleOrder", int.class)
                    .addField("moduleTitle", String.class)
                    .addField("courseId", int.class)
                    .addField("courseOrder", int.class)
                    .addField("courseTitle", String.class)
                    .setRequired("lessonTitle", true)
                    .setRequired("moduleTitle", true)
                    .setRequired("courseTitle", true);
            oldVersion++;
        }

        if (oldVersion == 23) {
            // Both new int fields read 0 in existing questions.
            realm.getSchema().get("Question")
                    .addField("hesiCategoryId", int.class)
                    .addField("teasCategoryId", int.class);
            oldVersion++;
        }

        if (oldVersion == 24) {
            realm.getSchema().get("Question")
                    .addRealmListField("answerRationaleList", realm.getSchema().get("RealmString"));
            oldVersion++;
        }

        // Add QuestionOption class and the options list of Question
        if (oldVersion == 25) {
            // QuestionOption has no primary key and is reached only through the options list of
            // Question.
            realm.getSchema().create("QuestionOption")
                    .addField("answer", String.class)
                    .addField("isCorrect", boolean.class)
                    .addField("rationale", String.class);

            realm.getSchema().get("Question").addRealmListField("options", realm.getSchema().get("QuestionOption"));
        }
    }
}
