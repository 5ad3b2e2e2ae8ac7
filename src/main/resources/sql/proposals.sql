-- The proposal database of the proposal loader (PLD), on PostgreSQL: the tables behind the
-- Hibernate mappings (esa/isoc/persist), the tables and procedures that PLDDataModule's own SQL
-- names, and the rows the loader needs to start and to store a proposal.
-- Load into an empty database as a superuser:  psql -d proposals -f proposals.sql
-- The orafce extension gives Oracle's dbms_output package (esa.isoc.util.DbmsOutput) and instr.
-- The Oracle-only isoc_lock package is imitated in stubs/oracle/isoc_lock.sql.

create extension if not exists orafce;
-- orafce keeps instr in schema oracle
do $$ begin
  execute format('alter database %I set search_path = "$user", public, oracle', current_database());
end $$;

-- settings, by name: activeJEMX, isoc.AO.<proposal type>, isoc.maxObsPerProposer
create table domain (
  name  varchar(60) primary key,
  value varchar(200) not null
);

create table prop_status (id char(1) primary key);
create table obs_status (id char(1) primary key);
create table source_status (id char(1) primary key);
-- the PGT's keys (pld_key) of categories, proposal types, extents and prime instruments
create table prop_category (id char(1) primary key, pld_key varchar(40) not null unique);
create table prop_type (code char(1) primary key, pld_key varchar(40) not null unique);
create table src_extent_type (id char(1) primary key, pld_key varchar(40) not null unique);
create table prime_instrument (id char(1) primary key, pld_key varchar(40) not null unique);
-- by the PGT's keys of dither patterns and observation types
create table pld_pattern (id varchar(40) primary key, pattern varchar(2) not null);
create table pld_obs_type (id varchar(40) primary key, type char(1) not null);
create table instrument (id char(1) primary key, name varchar(10) not null unique);
create table mode (
  instr_id   char(1) references instrument,
  name       varchar(30),
  pld_key    varchar(40) not null,
  default_tm integer not null,
  primary key (instr_id, name)
);
-- event designators of the instrument operations database
create table ed (
  name           varchar(8) primary key,
  duration       integer,
  next_ed_offset integer,
  version        integer
);
create table country (country varchar(60) primary key);

create sequence addr_seq;
-- the number of proposal IDs of every type, so that no two IDs share it
create sequence prop_seq;
create sequence multiyear_seq;
create sequence prop_coord_time_seq;
create sequence subscr_source_seq;

create table addr (
  ikey         bigint primary key,
  surname      text not null,
  country      text not null,
  email        text not null,
  firstname    text,
  title        text,
  fax_number   text,
  phone_number text,
  postal_code  text,
  state        text,
  city         text,
  street       text,
  institute    text,
  department   text,
  cc_email     text
);

-- kind P: a normal proposal, S: a subscription
create table prop (
  id             varchar(7) primary key,
  kind           char(1) not null,
  title          text,
  abstract_text  text,
  pgt_version    text,
  just_file      text,
  just_file_type text,
  xmm            boolean not null,
  xmm_time       integer,
  category       char(1) references prop_category,
  cois           text,
  num_cois       integer,
  versno         integer not null,
  amalg_cap      char(1),
  status         char(1) not null references prop_status,
  addr_ikey      bigint not null references addr
);
create table prop_coord_time (
  id             bigint primary key,
  prop_id        varchar(7) not null references prop,
  mission        text not null,
  requested_time integer
);
create table prop_assoc (
  prop_id   varchar(7) references prop,
  subscr_id varchar(7) references prop,
  primary key (prop_id, subscr_id)
);
create table multiyear (
  my_id   varchar(7),
  prop_id varchar(7),
  primary key (my_id, prop_id)
);
create table pgt_messages (
  prop_id  varchar(7) primary key,
  messages text
);

create table obs (
  prop_id                 varchar(7) references prop,
  obsno                   varchar(6),
  description             text,
  dither_justification    text,
  source_name             varchar(20) not null,
  src_extent              char(1) references src_extent_type,
  energy_min              double precision,
  energy_max              double precision,
  photon_index            double precision,
  line_energy             double precision,
  line_width              double precision,
  flux                    double precision,
  magnitude               double precision,
  variability             double precision,
  req_duration            integer,
  appr_duration           integer,
  sched_duration          integer,
  extra_time              integer,
  dwell_time              integer,
  ra_deg                  double precision,
  dec_deg                 double precision,
  fixed_time              boolean not null,
  coordinated             boolean not null,
  fixed_time_start        timestamp,
  dither_orient_min       integer,
  dither_orient_max       integer,
  extent_width            double precision,
  extent_height           double precision,
  omc_window_size         double precision,
  prime_instr             char(1) references prime_instrument,
  pattern                 varchar(2),
  obs_type                char(1),
  status                  char(1) references obs_status,
  use_active_jemx         integer,
  ibis_mode               varchar(30),
  ibis_tm                 integer,
  ibis_data_required      boolean not null,
  ibis_use_default_tm     boolean not null,
  spi_mode                varchar(30),
  spi_tm                  integer,
  spi_data_required       boolean not null,
  spi_use_default_tm      boolean not null,
  jemx1_mode              varchar(30),
  jemx1_tm                integer,
  jemx1_data_required     boolean not null,
  jemx1_use_default_tm    boolean not null,
  jemx2_mode              varchar(30),
  jemx2_tm                integer,
  jemx2_data_required     boolean not null,
  jemx2_use_default_tm    boolean not null,
  omc_mode                varchar(30),
  omc_tm                  integer,
  omc_data_required       boolean not null,
  omc_use_default_tm      boolean not null,
  primary key (prop_id, obsno)
);
create table command (
  prop_id   varchar(7),
  obsno     varchar(6),
  instr_id  char(1) references instrument,
  ed_name   varchar(8) references ed,
  seqno     integer,
  setno     integer,
  duration  integer,
  ed_offset integer,
  version   integer,
  primary key (prop_id, obsno, instr_id, ed_name, seqno, setno),
  foreign key (prop_id, obsno) references obs
);
create table command_param (
  prop_id     varchar(7),
  obsno       varchar(6),
  instr_id    char(1),
  ed_name     varchar(8),
  seqno       integer,
  setno       integer,
  param_id    varchar(10),
  category    char(1),
  value_type  char(1),
  param_seqno integer,
  value       text,
  primary key (prop_id, obsno, instr_id, ed_name, seqno, setno, param_id),
  foreign key (prop_id, obsno, instr_id, ed_name, seqno, setno) references command
);
create table subscr_source (
  id            bigint primary key,
  subscr_id     varchar(7) not null references prop,
  name          text,
  ra_deg        double precision,
  dec_deg       double precision,
  extent_type   char(1) references src_extent_type,
  extent_width  double precision,
  extent_height double precision,
  status        char(1) references source_status,
  energy_min    double precision,
  energy_max    double precision,
  photon_index  double precision,
  line_energy   double precision,
  line_width    double precision,
  flux          double precision,
  magnitude     double precision,
  variability   double precision
);

-- the business rules that the last p_check_proposal found broken
create table rulereport (
  ruleno  integer,
  prop_id varchar(7),
  obsno   varchar(6),
  descr   text
);

-- Checks a proposal after it was inserted or updated, in the same transaction, and writes one
-- row to rulereport per broken rule:
--   1. an observation's source is called "Unknown";
--   2. the PI's observations in valid proposals (not counting the "66" scratch copies of
--      multi-year proposals) number more than the domain entry isoc.maxObsPerProposer; the row
--      names the first observation of this proposal beyond that number.
create procedure p_check_proposal(p_id varchar) language plpgsql as $$
declare
  max_obs   integer := (select value::integer from domain where name = 'isoc.maxObsPerProposer');
  other_obs integer;
begin
  delete from rulereport;
  insert into rulereport (ruleno, prop_id, obsno, descr)
    select 1, prop_id, obsno, 'Source name unknown'
      from obs where prop_id = p_id and upper(trim(source_name)) = 'UNKNOWN';
  select count(*) into other_obs
    from obs o join prop p on p.id = o.prop_id
   where p.addr_ikey = (select addr_ikey from prop where id = p_id)
     and p.status = 'V' and p.id <> p_id and p.id not like '66%';
  insert into rulereport (ruleno, prop_id, obsno, descr)
    select 2, prop_id, obsno, 'More than ' || max_obs || ' observations for this proposer'
      from obs where prop_id = p_id and max_obs is not null
     order by obsno offset greatest(max_obs - other_obs, 0) limit 1;
end $$;

-- Called after each observation the loader inserts. The loader stores every command with its
-- values, so there is nothing to inherit: it reports the observation's command parameters
-- through dbms_output. p_done is only there because the loader reads the call's result set.
create procedure p_update_commands(p_prop varchar, p_obsno varchar, inout p_done integer default null)
language plpgsql as $$
begin
  perform dbms_output.put_line(p_prop || ' ' || p_obsno || ': '
    || (select count(*) from command_param where prop_id = p_prop and obsno = p_obsno)
    || ' command parameter(s)');
  p_done := 1;
end $$;

-- The rows the loader needs.
insert into prop_status values ('V');
insert into obs_status values ('V');
insert into source_status values ('V');
insert into prop_type values ('1', 'PROP_TYPE_CP_POINTED'), ('2', 'PROP_TYPE_OPEN_TIME'),
  ('3', 'PROP_TYPE_KEYPROG'), ('4', 'PROP_TYPE_TOO_INTAC'), ('6', 'PROP_TYPE_CALIBRATION'),
  ('7', 'PROP_TYPE_TOO'), ('8', 'PROP_TYPE_ENGINEERING'), ('9', 'PROP_TYPE_CP_SURVEY'),
  ('X', 'PROP_TYPE_KP_AO');
-- K: only JEM-X 2 is active, B: both, anything else: only JEM-X 1
insert into domain values ('activeJEMX', 'J'), ('isoc.maxObsPerProposer', '100');
-- the current AO of every proposal type
insert into domain select 'isoc.AO.' || code, '20' from prop_type;
insert into prop_category values ('1', 'PROP_CAT_COMP_OBJ'), ('2', 'PROP_CAT_AGN'),
  ('3', 'PROP_CAT_NUCLEO');
insert into src_extent_type values ('P', 'SRC_EXT_POINT'), ('D', 'SRC_EXT_DIFFUSE');
insert into prime_instrument values ('I', 'PRIME_INST_IBIS'), ('S', 'PRIME_INST_SPI'),
  ('B', 'PRIME_INST_BOTH'), ('N', 'PRIME_INST_NONE'), ('J', 'PRIME_INST_JEMX1'),
  ('K', 'PRIME_INST_JEMX2'), ('O', 'PRIME_INST_OMC');
insert into pld_pattern values ('DITHER_NO_PREF', '0'), ('DITHER_HEX', '1'), ('DITHER_5x5', '2'),
  ('DITHER_5x5_SEQ', '2'), ('DITHER_STARE', '3'), ('DITHER_GPS', '4'), ('DITHER_GCDE', '5'),
  ('DITHER_CUSTOM', '6');
insert into pld_obs_type values ('OBS_TYPE_NORMAL', 'N'), ('OBS_TYPE_FIXED_TIME', 'F'),
  ('OBS_TYPE_TOO', 'T');
insert into instrument values ('I', 'IBIS'), ('S', 'SPI'), ('J', 'JEMX1'), ('K', 'JEMX2'),
  ('O', 'OMC');
-- every mode of the PGT, on both JEM-X units; no default telemetry allocation is known here
insert into mode (instr_id, name, pld_key, default_tm) values
  ('I', 'Standby', 'IBIS_MODE_STANDBY', 0), ('I', 'Standard', 'IBIS_MODE_STANDARD', 0),
  ('I', 'Polarimetry', 'IBIS_MODE_POLAR', 0), ('I', 'Photon By Photon', 'IBIS_MODE_PHOTON', 0),
  ('I', 'Diagnostic', 'IBIS_MODE_DIAG', 0), ('I', 'Not Used', 'IBIS_MODE_NOT_USED', 0),
  ('S', 'Configuration', 'SPI_MODE_CONF', 0), ('S', 'Photon By Photon', 'SPI_MODE_PHOTON', 0),
  ('S', 'EMCY', 'SPI_MODE_EMCY', 0), ('S', 'PSD CAL', 'SPI_MODE_PSD_CAL', 0),
  ('S', 'Not Used', 'SPI_MODE_NOT_USED', 0),
  ('O', 'Standby', 'OMC_MODE_STANDBY', 0), ('O', 'Normal Mode', 'OMC_MODE_NORMAL', 0),
  ('O', 'Fast Mode', 'OMC_MODE_FAST', 0), ('O', 'DC CAL', 'OMC_MODE_DC_CAL', 0),
  ('O', 'FF CAL', 'OMC_MODE_FF_CAL', 0), ('O', 'Not Used', 'OMC_MODE_NOT_USED', 0);
insert into mode (instr_id, name, pld_key, default_tm)
  select unit, name, pld_key, 0 from (values ('J'), ('K')) u (unit),
    (values ('Setup', 'JEMX_MODE_SETUP'), ('Data Taking', 'JEMX_MODE_DATA_TAKING'),
      ('ECAL', 'JEMX_MODE_ECAL'), ('DCAL', 'JEMX_MODE_DCAL'), ('Diag. Dump', 'JEMX_MODE_DIAG_DUMP'),
      ('Not Used', 'JEMX_MODE_NOT_USED'), ('Safe Dormant', 'JEMX_MODE_SAFE_DORM')) m (name, pld_key);
-- the data taking EDs of JEM-X 1 (KEDATA) and JEM-X 2 (LEDATA); a new command copies these
insert into ed values ('KEDATA', 0, 0, 1), ('LEDATA', 0, 0, 1);
