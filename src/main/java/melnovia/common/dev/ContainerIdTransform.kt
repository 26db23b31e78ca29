/*
 * A function object that maps a light plugin container to its containerId as a CharSequence.
 */
package melnovia.common.dev

import melnovia.common.light.LightPluginContainer

internal object ContainerIdTransform : (LightPluginContainer) -> CharSequence {
    override fun invoke(container: LightPluginContainer): CharSequence = container.containerId
}
