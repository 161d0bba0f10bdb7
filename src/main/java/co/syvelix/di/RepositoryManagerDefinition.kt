/*
 * Assembles a RepositoryManager from the Koin container. invoke resolves an AuthManager and
 * eighteen repositories through the module's instance registry, casts each one to its expected
 * type, and passes them all to the RepositoryManager constructor. The lookups run when invoke is
 * called, not when this definition is constructed, so every dependency must already be registered
 * in the same Koin context by then. Six repositories are looked up by their own classes. The other
 * twelve all share the ContentfulRepository class and are told apart only by a KoinName entry's
 * name, which has to match the name each one was registered under.
 */
package co.syvelix.di

import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.repository.base.IRepository
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Unlike the parameterless object definitions, this holds the ModuleDefinition, whose koinContext
 * supplies the instance registry used for every lookup below.
 */
internal class RepositoryManagerDefinition(val module: ModuleDefinition) :
    (ParameterList) -> RepositoryManager {
    /**
     * The incoming ParameterList is never read. Each lookup passes emptyParameterDefinition, so no
     * resolved dependency receives parameters from here. If any resolve call or cast throws, the
     * exception leaves invoke before RepositoryManager is constructed, so a partly assembled
     * manager is never returned.
     */
    override fun invoke(parameters: ParameterList): RepositoryManager {
        // If the instance resolved for AuthManager is not actually an AuthManager, this as cast
        // throws a ClassCastException.
        val authManager: AuthManager = module.koinContext.instanceRegistry.resolve(
            InstanceRequest("", AuthManager::class, null, emptyParameterDefinition())
        ) as AuthManager
        // Each entry is cast to IRepository so that the different repository classes fit one array
        // for the vararg constructor. The six class lookups plus the twelve named
        // ContentfulRepository lookups make eighteen entries. Class alone cannot select a
        // ContentfulRepository, because twelve registrations share that class. The KoinName name
        // string picks the right one, and a mismatch with the registered name breaks that lookup.
        // Adding a repository to the manager means adding a resolve entry here, together with a
        // matching registration and name in the module.
        val repositories = arrayOf(
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    StaticRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    CustomerRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    CustomerPropertyRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    WalletRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    VirtualCardRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    "",
                    RewardRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.DISCOVER_NATIVE_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.DISCOVER_LARGE_EXTERNAL_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_SMALL_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_LARGE_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_JTBD_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_TOP_STORES_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_SHOPS_CAROUSEL_SECTION.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_GRID_VIEW.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_LIST_VIEW.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_SEARCH_CATEGORY.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.EXPLORE_MAP_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository,
            module.koinContext.instanceRegistry.resolve(
                InstanceRequest(
                    KoinName.DISCOVER_MEDIUM_TILE.name,
                    ContentfulRepository::class,
                    null,
                    emptyParameterDefinition()
                )
            ) as IRepository
        )
        // The spread operator passes the array's eighteen entries as separate vararg arguments, in
        // the order listed above, after the AuthManager.
        return RepositoryManager(authManager, *repositories)
    }
}
