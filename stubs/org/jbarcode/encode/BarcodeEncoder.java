/*
 * 桩代码（stub）：org.jbarcode 库的替身（不能从任何仓库获得），只有 BarcodeUtil 调用的成员。
 * 每种编码器给出一个 okapibarcode 的条码对象。
 */
package org.jbarcode.encode;

import java.util.function.Supplier;

import uk.org.okapibarcode.backend.Symbol;

public abstract class BarcodeEncoder {

	private final Supplier<Symbol> symbol;

	protected BarcodeEncoder(Supplier<Symbol> symbol) {
		this.symbol = symbol;
	}

	public Symbol newSymbol() {
		return symbol.get();
	}
}
