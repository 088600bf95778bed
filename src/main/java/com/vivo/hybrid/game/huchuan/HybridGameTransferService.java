/*
 * Exposes the framework's EasyTransferService unchanged under this app's own service class.
 */
package com.vivo.hybrid.game.huchuan;

import com.vivo.easytransfer.service.EasyTransferService;

public class HybridGameTransferService extends EasyTransferService {}
