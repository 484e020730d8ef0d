package DorroFen;

import Interface.Region;

import Structures.DefaultRegion;

/**
 * A caller's region function: the region widened by 10 on each side, as a DefaultRegion.
 */
public class WidenRegion extends RegionUdfTemplate {

    @Override
    public Region exec(Region input) {
        Region wide = new DefaultRegion(input.getId(), input.getChromosome(), input.getLeftEnd() - 10,
                input.getRightEnd() + 10, input.getStrand());
        wide.setValues(input.getValues());
        return wide;
    }
}
