package co.syvelix.util.annotation

/**
 * Marks a model class or field that the app reads from the backend but does not use anywhere.
 * Documentation only: it is kept out of the compiled code.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.FIELD,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FUNCTION
)
annotation class NotUsed
