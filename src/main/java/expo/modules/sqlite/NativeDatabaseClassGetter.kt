/*
 * A singleton function object that returns the NativeDatabase class reference whenever invoked.
 */
package expo.modules.sqlite

import kotlin.reflect.KClass

object NativeDatabaseClassGetter : () -> KClass<NativeDatabase> {
  override operator fun invoke(): KClass<NativeDatabase> {
    return NativeDatabase::class
  }
}
