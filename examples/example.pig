-- Regions: (id, (chr, left, right, strand), (values...)). Pig treats left and right as keywords,
-- so the LOAD schema names them lft and rgt.
DEFINE RegionCover DorroFen.Cover('2', 'any', 'none', 'none', 'nomerge', 'noflat');
DEFINE RegionJoin DorroFen.Join('distanceLessThan', '0', '0', 'and', 'notstranded');

raw = LOAD 'examples/samples.tsv' AS (id:long, chr:chararray, lft:int, rgt:int, strand:chararray, score:double);
reg = FOREACH raw GENERATE id, TOTUPLE(chr, lft, rgt, strand), TOTUPLE(score);

-- cover: the areas where at least two of the samples overlap
all_reg = GROUP reg ALL;
covered = FOREACH all_reg {
    samples = DISTINCT reg.id;
    GENERATE RegionCover(1L, COUNT(samples), reg);
};
DUMP covered;

-- join: each sample intersected with the gene regions
raw_genes = LOAD 'examples/genes.tsv' AS (id:long, chr:chararray, lft:int, rgt:int, strand:chararray, name:chararray);
genes = FOREACH raw_genes GENERATE id, TOTUPLE(chr, lft, rgt, strand), TOTUPLE(name);
by_sample = GROUP reg BY id;
gene_set = GROUP genes ALL;
pairs = CROSS by_sample, gene_set;
joined = FOREACH pairs GENERATE RegionJoin(TOTUPLE(by_sample::reg, gene_set::genes));
DUMP joined;
