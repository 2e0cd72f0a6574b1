/* Stand-in server routes: each area of the stand-in adds its routes here. */
package com.quareto.standin;

final class Routes {
    private Routes() {}

    static void registerAll() {
        GameRoutes.register();
        MpgRoutes.register();
        GatewayRoutes.register();
        MerchantRoutes.register();
        OnlineRoutes.register();
    }
}
