/*
 * Stores one lesson together with its module and course as a single flat Realm record, so lesson,
 * module and course ids, orders and titles can be read from one row without following links.
 */
package com.pridelio.academygo.model.lessons

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CourseSearch : RealmObject {
    /**
     * As the primary key, lessonId allows at most one record per lesson.
     */
    @PrimaryKey
    var lessonId: Int = 0
    var lessonOrder = 0
    var lessonTitle = ""
    var moduleId = 0
    var moduleOrder = 0
    var moduleTitle = ""
    var courseId = 0
    var courseOrder = 0
    var courseTitle = ""

    /**
     * Realm needs a no-argument constructor to build managed instances, and the full constructor
     * delegates to it before filling every field.
     */
    constructor()

    constructor(lessonId: Int,
                lessonOrder: Int,
                lessonTitle: String,
                moduleId: Int,
                moduleOrder: Int,
                moduleTitle: String,
                courseId: Int,
                courseOrder: Int,
                courseTitle: String) : this() {
        this.lessonId = lessonId
        this.lessonOrder = lessonOrder
        this.lessonTitle = lessonTitle

        this.moduleId = moduleId
        this.moduleOrder = moduleOrder
        this.moduleTitle = moduleTitle

        this.courseId = courseId
        this.courseOrder = courseOrder
        this.courseTitle = courseTitle
    }
}
