/*
 * 桩代码（stub）：jbarcodebean 库的替身（不能从任何仓库获得），只有 BarcodeUtil2 调用的成员。
 * 每种条码策略给出一个 okapibarcode 的条码对象。
 */
package jbarcodebean;

import java.util.function.Supplier;

import uk.org.okapibarcode.backend.Symbol;

public abstract class BarcodeStrategy {

	private final Supplier<Symbol> symbol;

	protected BarcodeStrategy(Supplier<Symbol> symbol) {
		this.symbol = symbol;
	}

	Symbol newSymbol() {
		return symbol.get();
	}
}
