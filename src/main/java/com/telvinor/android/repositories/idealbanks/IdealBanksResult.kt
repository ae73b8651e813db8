package com.telvinor.android.repositories.idealbanks

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/** The answer to "getidealbanks": &lt;ib&gt; with one &lt;bk&gt; per bank. */
@Root(name = "ib", strict = false)
class IdealBanksResult : RequestResult() {

    @field:ElementList(inline = true, entry = "bk", required = false)
    var banks: List<IdealBank>? = null
}
