/*
 * Maps a light plugin container to its containerId, the same mapping as ContainerIdTransform.
 */
package melnovia.common.dev

import melnovia.common.light.LightPluginContainer

internal object ContainerIdForPluginTransform : (LightPluginContainer) -> CharSequence {
    override fun invoke(container: LightPluginContainer): CharSequence = container.containerId
}
